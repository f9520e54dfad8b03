/*
 * Builds the Robolectric device each VisionCore test runs on. start() first resets the static
 * state that VisionGPSManager, VisionSensorManager, VisionMyLocationsManager and
 * VisionTextureManager keep across tests, then registers the two sensors and creates a core. Tests
 * then feed input through giveLocation and hold, and read results back with texts. accelerometer
 * and magnetometer are shared between start and hold, so start must run before hold.
 */
package com.belsanex.arcore.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.VisionTextureManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Vector;

/** The device of a test: a fresh VisionCore, sensors, a location, and the library's statics cleared. */
public class TestDevice {

    public static final double LAT = 40.41690, LON = -3.70350;

    /**
     * Set by start and read by hold, which needs start to have run first so these are not null.
     */
    private static Sensor accelerometer, magnetometer;

    /** Clears the static state a previous test left, adds the sensors and creates the core. */
    public static VisionCore start() {
        // A core left by an earlier test may still have GPS and sensor listeners running, so they
        // are stopped before the statics they use are reset.
        if (VisionCore.core != null) {
            VisionGPSManager.stopGPS();
            VisionSensorManager.stopSensorListener();
        }
        // These statics survive between tests in the same JVM. Resetting them keeps a fix, pose or
        // location list from an earlier test out of this one.
        VisionGPSManager.bestLocation = null;
        VisionSensorManager.vertical = false;
        VisionSensorManager.orientation = VisionSensorManager.TOP;
        VisionSensorManager.verticalChanged = false;
        VisionSensorManager.orientationChanged = false;
        VisionSensorManager.rot = new float[16];
        VisionMyLocationsManager.locations = new Vector<>();
        VisionTextureManager.initTextures();
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(accelerometer);
        shadowOf(sm).addSensor(magnetometer);
        return new VisionCore(app(), true);
    }

    /** A fresh core listening at LAT, LON with the shipped data loaded. */
    public static VisionCore startWithShippedData() {
        VisionCore core = start();
        // Listeners are started before giveLocation, because the shadow delivers a simulated fix
        // only to listeners that are already registered.
        VisionCore.startResourceListeners();
        giveLocation(LAT, LON);
        VisionCore.loadData(app());
        return core;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the GPS provider a fix; listeners get it once the main looper idles. */
    public static Location giveLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first so that GPS counts as on when the fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        // Runs the main looper, so listeners have received the fix before this returns.
        idle();
        return loc;
    }

    /** Sends sensor readings of a device held upright (portrait) or lying flat. */
    public static void hold(boolean upright) {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // These follow Android's sensor axes. Gravity along y, as in (0, 9.81, 0.5), means the top
        // edge points up; gravity along z, as in (0, 0.5, 9.81), means the screen faces the sky.
        float[] gravity = upright ? new float[] {0, 9.81f, 0.5f} : new float[] {0, 0.5f, 9.81f};
        float[] field = upright ? new float[] {0, -5, -40} : new float[] {0, 22, -40};
        // Sends sixty accelerometer-then-magnetometer pairs with timestamps 0 to 59, so both
        // sensors' latest readings always describe the same pose.
        for (int i = 0; i < 60; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity).setTimestamp(i).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(field).setTimestamp(i).build());
        }
    }

    public static void idle() {
        // Runs every task queued on the main looper now, such as location deliveries and posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of a view and of its children that are not gone, in order. */
    public static java.util.List<String> texts(android.view.View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Walks the tree depth first. A GONE child is skipped along with its whole subtree, but
        // INVISIBLE children are still read. For example, a layout with a visible "A" and a gone
        // "B" gives [A].
        if (v instanceof android.widget.TextView)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (((android.view.ViewGroup) v).getChildAt(i).getVisibility() != android.view.View.GONE)
                    out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }
}
