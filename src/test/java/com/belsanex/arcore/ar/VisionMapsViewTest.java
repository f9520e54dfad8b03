/*
 * Robolectric tests for the map screen and the screens around it: teleport by address search or by
 * dragging the user marker, saving and listing My Locations, and MapViewOwn hosting a
 * SupportMapFragment. Geocoding goes through ShadowGeocoderServer, and setUp registers two Madrid
 * addresses in it for every test. Every activity is opened through open, which records its
 * controller so tearDown can take them all down in turn. Searches and long presses run on
 * background threads or real timers, so those tests poll with waitFor instead of asserting
 * straight away.
 */
package com.belsanex.arcore.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionMyLocation;
import com.belsanex.arcore.utils.TestDevice;
import com.belsanex.arcore.utils.VisionMyLocationsManager;
import com.belsanex.arcore.utils.VisionUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ShadowGeocoderServer;

/** The map screen with teleport, My Locations, and MapViewOwn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocoderServer.class)
public class VisionMapsViewTest {

    /**
     * Holds every controller opened in a test, including host and secondary screens, so none is
     * left running afterwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private VisionMapsView map;

    @Before
    public void setUp() {
        TestDevice.startWithShippedData();
        // These two places are the only ones that address searches and reverse lookups in these
        // tests can find.
        ShadowGeocoderServer.addPlace("Puerta del Sol, Madrid", 40.4169, -3.7035);
        ShadowGeocoderServer.addPlace("Puerta de Alcalá, Madrid", 40.4200, -3.6887);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
    }

    /**
     * Builds and resumes the activity, remembers its controller for teardown, and idles so work
     * posted during startup has run before it is returned.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        TestDevice.idle();
        return c.get();
    }

    /** Opens the map the way startAR does. */
    private void openMap() {
        // With selectedOrder 2, startAR opens VisionMapsView2 instead of the camera view, as the
        // next assertion checks.
        VisionCore.core.ar.selectedOrder = 2;
        Activity host = open(Activity.class, null);
        VisionCore.startAR(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VisionMapsView2.class.getName(), intent.getComponent().getClassName());
        map = open(VisionMapsView2.class, intent);
    }

    /** Waits in real time for background threads and timers, running what they post. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, about five seconds in all; the assertion after the
        // loop fails the test if the condition is still false then.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestDevice.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Point pixelOf(double lat, double lon) {
        // GeoPoint takes microdegrees, so degrees are scaled by 1E6 and cut to int; for example
        // 40.4169 becomes 40416900.
        return map.map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
    }

    private void touch(int action, int x, int y) {
        // The event time uses the uptime clock while the down time is 0.
        map.map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }


    @Test
    public void markerTapOpensItsPopupAndThePopupFiresThePoiClick() {
        List<VisionGeoPoi> clicks = new ArrayList<>();
        VisionCore.core.model.setVisionGeoPoiClickListener((poi, act) -> clicks.add(poi));
        openMap();
        // There is one overlay item for each of the five shipped POIs.
        assertEquals(5, map.mapOverlay.size());

        // The first of the nearest POIs is the one whose popup should show Kilometre Zero.
        VisionGeoPoi km0 = VisionCore.core.model.getNearestPois().get(0);
        Point p = pixelOf(km0.getLatitude(), km0.getLongitude());
        // A down and an up at the same pixel count as a tap on that marker.
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);

        // The popup layout is attached to the map view itself, and clicking it passes the popup's
        // POI to the click listener.
        assertSame(map.map, VisionItemDialog.mDialogLayout.getParent());
        assertTrue(TestDevice.texts(VisionItemDialog.mDialogLayout).contains("Kilometre Zero"));
        VisionItemDialog.mDialogLayout.performClick();
        assertEquals(List.of(km0), clicks);
    }

    @Test
    public void mapOpensBeforeAnyFixAndCentersOnTheFirstOne() {
        // Restarts the device without the shipped data and with no last GPS fix, so the map opens
        // before any location is known.
        TestDevice.start();
        LocationManager lm = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        VisionCore.startResourceListeners();
        VisionCore.loadData(TestDevice.app());
        openMap();
        assertEquals(0, map.userLocation.size());
        // With no fix, the center button adds no user marker.
        map.center.performClick();
        assertEquals(0, map.userLocation.size());

        // Once a fix arrives, the center button places the user marker and moves the map to it.
        TestDevice.giveLocation(TestDevice.LAT, TestDevice.LON);
        map.center.performClick();
        assertEquals(1, map.userLocation.size());
        assertEquals((int) (TestDevice.LAT * 1E6), map.map.getMapCenter().getLatitudeE6());
    }

    @Test
    public void buttonsZoomToggleSatelliteAndCenterEndsTeleport() {
        // While teleported, the map opens centred on the teleport point, 41.0 degrees, which is
        // 41000000 microdegrees.
        VisionCore.core.configuration.setTeleportCoordinates(41.0, -4.0);
        VisionCore.core.configuration.setTeleported(true);
        openMap();
        assertEquals(41000000, map.map.getMapCenter().getLatitudeE6());
        map.zoomIn.performClick();
        // One zoom-in gives 18, so the map opens at 17; two zoom-outs from 18 give 16.
        assertEquals(18, map.map.getZoomLevel());
        map.zoomOut.performClick();
        map.zoomOut.performClick();
        assertEquals(16, map.map.getZoomLevel());
        // The layer button switches satellite mode on and off.
        map.layer.performClick();
        assertTrue(map.map.isSatellite());
        map.layer.performClick();
        assertFalse(map.map.isSatellite());

        // Centering ends the teleport and moves the map back to the device's real coordinates.
        map.center.performClick();
        assertFalse(VisionCore.core.configuration.IsTeleported());
        assertEquals((int) (TestDevice.LAT * 1E6), map.map.getMapCenter().getLatitudeE6());
    }

    @Test
    public void teleportShowsHelpOnceThenSearchesAddresses() throws Exception {
        openMap();
        // The first teleport tap shows the help dialog instead of the search popup.
        map.teleport.performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ViewGroup helpLayout = (ViewGroup) help.findViewById(2001).getParent();
        // Child positions inside the help layout are fixed: index 3 turns the help off for good
        // and index 2 closes the dialog.
        helpLayout.getChildAt(3).performClick(); // "don't show again"
        assertFalse(VisionCore.core.configuration.showTeleportHelp());
        helpLayout.getChildAt(2).performClick(); // close
        assertFalse(help.isShowing());

        // With the help turned off, the same button now opens the search popup straight away.
        map.teleport.performClick();
        assertEquals(View.VISIBLE, map.teleportPopup.getVisibility());

        // An empty search is rejected at once with a toast and no lookup.
        map.teleportEdit.setText("");
        map.teleportEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Write an address to search", ShadowToast.getTextOfLatestToast());

        map.teleportEdit.setText("Nowhere street");
        map.teleportEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unknown address is answered in the background, so the test waits for the toast.
        waitFor(() -> "Address not found".equals(ShadowToast.getTextOfLatestToast()));

        map.teleportEdit.setText("alcalá");
        map.teleportEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A match sets the teleport name, turns teleport on, moves the location and the map to
        // 40.42, and shows the teleport button as selected.
        waitFor(() -> VisionCore.core.configuration.getTeleportName().startsWith("Puerta de Alcalá"));
        assertTrue(VisionCore.core.configuration.IsTeleported());
        assertEquals(40.42, VisionCore.getLocation().getLatitude(), 1e-5);
        assertEquals(40420000, map.map.getMapCenter().getLatitudeE6());
        int selected = VisionUtils.getResourceIdentifier("vision_button_teleport_selected", "drawable");
        // Drawables are compared by constant state, because each getDrawable call may return a new
        // object.
        assertEquals(map.getResources().getDrawable(selected).getConstantState(),
                map.teleport.getBackground().getConstantState());
    }

    @Test
    public void dragOfTheUserMarkerAfterALongPressTeleportsThere() throws Exception {
        VisionCore.core.configuration.setTeleportHelp(false);
        openMap();
        Point user = pixelOf(TestDevice.LAT, TestDevice.LON);
        // Presses 5 pixels above the marker's geographic point and holds until the long press
        // shows the drag image.
        touch(MotionEvent.ACTION_DOWN, user.x, user.y - 5);
        waitFor(() -> map.dragImage.getVisibility() == View.VISIBLE);
        touch(MotionEvent.ACTION_MOVE, user.x + 60, user.y + 35);
        touch(MotionEvent.ACTION_UP, user.x + 60, user.y + 35);

        // The drop is expected 5 pixels below the finger, at +40 instead of +35, which keeps the
        // offset the finger had from the marker point when it pressed.
        GeoPoint drop = map.map.getProjection().fromPixels(user.x + 60, user.y + 40);
        assertTrue(VisionCore.core.configuration.IsTeleported());
        Location teleport = VisionCore.getLocation();
        assertEquals(drop.getLatitudeE6() / 1E6, teleport.getLatitude(), 1e-5);
        assertEquals(drop.getLongitudeE6() / 1E6, teleport.getLongitude(), 1e-5);
        assertEquals(View.GONE, map.dragImage.getVisibility());
        // After the drop, the teleport point's name arrives later from the geocoder shadow, so the
        // test waits for it.
        waitFor(() -> VisionCore.core.configuration.getTeleportName().startsWith("Puerta del Sol"));
    }

    @Test
    public void addLocationSavesTheTeleportPointUnderItsName() {
        VisionCore.core.configuration.setTeleportCoordinates(40.42, -3.69);
        VisionCore.core.configuration.setTeleportName("Alcalá");
        openMap();
        map.teleportAddLocation.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name field starts filled with the current teleport name.
        EditText name = (EditText) dialog.findViewById(3002);
        assertEquals("Alcalá", name.getText().toString());
        // Save is the third child of the name field's parent.
        View save = ((ViewGroup) name.getParent()).getChildAt(2);

        name.setText("");
        // An empty name gets a toast and keeps the dialog open, so nothing is saved.
        save.performClick();
        assertEquals("Write a name for the location", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Gate");
        save.performClick();
        VisionMyLocation saved = VisionMyLocationsManager.getMyLocations().get(0);
        assertEquals("Gate", saved.getName());
        assertEquals(40.42, saved.getLatitude(), 1e-5);
        // The saved location is both in the in-memory list and in the mylocations file.
        assertEquals("Gate", VisionMyLocationsManager.readMyLocations(map, "mylocations").get(0).getName());

        // The My Locations button opens that screen and finishes the map.
        map.teleportMyLocations.performClick();
        assertEquals(VisionMyLocations.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    @Test
    public void myLocationsListsTeleportsEditsAndGoesBack() {
        VisionMyLocations screen = open(VisionMyLocations.class, null);
        // With no saved locations, the adapter shows a single No items row, and tapping it starts
        // no activity.
        assertEquals(List.of("No items"), TestDevice.texts(screen.adapter.getView(0, null, screen.list)));
        screen.list.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.finish();

        for (String n : new String[] {"Sol", "Alcalá"}) {
            VisionMyLocation l = new VisionMyLocation();
            l.setName(n);
            l.setLatitude(n.equals("Sol") ? 40.4169 : 40.42);
            VisionMyLocationsManager.addLocation(l, TestDevice.app());
        }
        screen = open(VisionMyLocations.class, null);
        ListView list = screen.list;
        // Both saved locations are listed, with Alcalá shown first.
        assertEquals("Alcalá", TestDevice.texts(screen.adapter.getView(0, null, list)).get(0));
        assertEquals("Sol", TestDevice.texts(screen.adapter.getView(1, null, list)).get(0));

        screen.edit.performClick();
        View row = screen.adapter.getView(0, null, list);
        // In edit mode, the first child of the row's first child is the remove button, and it
        // becomes visible.
        View remove = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Removing a location deletes it from the file and from the adapter, which leaves only
        // Sol.
        assertEquals(1, VisionMyLocationsManager.readMyLocations(screen, "mylocations").size());
        assertEquals(1, screen.adapter.getCount());

        // Tapping a location teleports there under its name and opens the camera view.
        list.performItemClick(null, 0, 0);
        assertEquals("Sol", VisionCore.core.configuration.getTeleportName());
        assertTrue(VisionCore.core.configuration.IsTeleported());
        assertEquals(40.4169, VisionCore.getLocation().getLatitude(), 1e-5);
        assertEquals(VisionARView.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        VisionMyLocations again = open(VisionMyLocations.class, null);
        // The back button starts another activity and finishes this screen.
        again.back.performClick();
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void mapViewOwnHostsItsFragmentWithItsOptions() {
        FragmentActivity host = open(FragmentActivity.class, null);
        // MapViewOwn is built in code inside a FragmentActivity, because it hosts a support
        // fragment.
        MapViewOwn own = new MapViewOwn(host);
        host.setContentView(own);
        TestDevice.idle();
        // The fragment is registered under the view's own id, and it is the view's only child.
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(own.getId());
        assertTrue(fragment instanceof SupportMapFragment);
        assertEquals(1, own.getChildCount());
        // The map starts in satellite mode.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, own.getMap().getMapType());
    }
}
