/*
 * Runs the example app end to end under Robolectric and prints what its AR screen ends up showing.
 * A GPS fix at the chosen coordinates goes into the shadow LocationManager before ExampleActivity
 * is built, so the core it creates can read that fix. The test then builds the activity that
 * ExampleActivity asked to start and pumps the main looper until the model has POIs. It runs one
 * frame of the screen's renderer against a do-nothing GL and reads the views with ids 1012 and
 * 1001, plus the POI list of the shared VisionCore.core.model.
 */
package com.belsanex.arcore.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.VisionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the example under Robolectric at the location -Dlat / -Dlon, follows the screen that
 * startAR opens and prints it, its status message and its POIs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The defaults apply when -Dlat or -Dlon is not given. A value that is not a number makes
        // parseDouble throw NumberFormatException before anything starts.
        here.setLatitude(Double.parseDouble(System.getProperty("lat", "40.4169")));
        here.setLongitude(Double.parseDouble(System.getProperty("lon", "-3.7035")));
        // The fix gets the current time and a 10 m accuracy. VisionCoreTest shows that a fix two
        // hours older than the current one loses.
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        // The provider and last known fix must be set before the activity is built, because the
        // core is created inside ExampleActivity.onCreate.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Robolectric records the intent that startAR passed to startActivity but does not launch
        // it. The screen is therefore built here from that same intent, which keeps its extras. If
        // nothing was started, next is null and getComponent throws.
        Intent next = shadowOf(example).getNextStartedActivity();
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();

        // The AR screen draws through OpenGL: a do-nothing GL stands in for the device.
        GLSurfaceView.Renderer renderer = find(screen.getWindow().getDecorView(), GLSurfaceView.Renderer.class);
        // Every GL10 call on the proxy returns 0 for int, false for boolean and null otherwise, so
        // the renderer's drawing calls do nothing.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? false : null);
        // Polls at most 100 times, 20 ms each (about 2 s), idling the main looper so that results
        // posted by background loading can run. It stops as soon as the model has POIs to show; if
        // none arrive, the run goes on and prints an empty list.
        for (int i = 0; i < 100 && VisionCore.core.model.getPoisToShow().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The renderer is null when no view in the screen's tree implements Renderer, and then no
        // frame is drawn. The calls follow the GL lifecycle order: surface created, size 320x480,
        // one frame.
        if (renderer != null) {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 320, 480);
            renderer.onDrawFrame(gl);
        }
        // Runs the layout and radar work that the frame posted through runOnUiThread, so the views
        // read below are up to date.
        shadowOf(Looper.getMainLooper()).idle();

        // The corner text is the first TextView found inside the view with id 1012. The view with
        // id 1001 is cast directly, so it must itself be a TextView.
        TextView corner = find(screen.findViewById(1012), TextView.class);
        TextView message = (TextView) screen.findViewById(1001);
        System.out.println("Screen: " + screenClass.getSimpleName() + " (" + corner.getText() + ")");
        System.out.println("Message: " + message.getText());
        System.out.println("POIs:");
        for (VisionGeoPoi poi : VisionCore.core.model.getPoisToShow())
            System.out.println("  " + poi.getTitle() + "  " + VisionUtils.getDistanceToString(poi.getDistance()));
    }

    /**
     * Depth-first search in child order. It returns v itself when v matches, otherwise the first
     * match in its subtree. A null v, or no match at all, gives null.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
