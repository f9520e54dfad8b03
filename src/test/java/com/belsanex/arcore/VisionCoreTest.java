/*
 * Each test starts from the core that TestDevice.start returns and works through the static
 * VisionCore API, the core's configuration and model, and the "ARCORE" preferences. The data tests
 * read the shipped files, or a local HttpServer on a port the system chooses. The location test
 * feeds fixes through the shadow LocationManager and idles the looper so that they are delivered.
 */
package com.belsanex.arcore;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.belsanex.arcore.model.VisionCategory;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionMyLocation;
import com.belsanex.arcore.utils.TestDevice;
import com.belsanex.arcore.utils.VisionMyLocationsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Settings, data loading, nearest POIs, location and POI clicks. */
@RunWith(RobolectricTestRunner.class)
public class VisionCoreTest {

    private VisionCore core;

    @Before
    public void setUp() {
        core = TestDevice.start();
    }

    @Test
    public void firstRunWritesDefaultsAndLaterRunClearsTeleportAndLoadsLocations() {
        // Mode 0 is MODE_PRIVATE, the same file the configuration writes to.
        SharedPreferences prefs = TestDevice.app().getSharedPreferences("ARCORE", 0);
        assertEquals("_en", prefs.getString("language", null));
        assertEquals(VisionConfiguration.METERS, prefs.getInt("distanceUnit", -1));
        // Only the order is checked: the stored width is never greater than the height.
        assertTrue(prefs.getInt("width", 0) <= prefs.getInt("height", 0));
        assertEquals(3000, prefs.getInt("statusMessageTime", 0));
        assertEquals(VisionConfiguration.RADAR_POSITION_RIGHT, prefs.getInt("radar_position", -1));
        assertEquals(1.4f, prefs.getFloat("scale_factor", 0), 0);

        // The teleport flag is set and a saved location is added. Clearing the in-memory list then
        // forces the next core to read the locations back from storage.
        core.configuration.setTeleported(true);
        VisionMyLocation home = new VisionMyLocation();
        home.setName("Home");
        VisionMyLocationsManager.addLocation(home, TestDevice.app());
        VisionMyLocationsManager.getMyLocations().clear();

        // A second core on the same preferences is no longer a first run. It clears the teleport
        // flag and reloads the saved locations.
        VisionCore again = new VisionCore(TestDevice.app(), true);
        assertFalse(again.configuration.IsTeleported());
        assertEquals("Home", VisionMyLocationsManager.getMyLocations().get(0).getName());
    }

    @Test
    public void settersPersistAndGettersFallBackToDefaults() {
        core.configuration.setDistanceUnit(VisionConfiguration.MILES);
        core.configuration.setMaxPoisToShow(4);
        core.configuration.setTeleportCoordinates(40.5, -3.5);
        // A fresh configuration object sees the values, so each setter writes them through to the
        // preferences.
        VisionConfiguration reread = new VisionConfiguration();
        assertEquals(VisionConfiguration.MILES, reread.getDistanceUnit());
        assertEquals(4, reread.getMaxPoisToShow());
        assertEquals(40.5, reread.getTeleportCoordinates().getLatitude(), 1e-5);

        // Clearing the file under the same reread object brings the defaults back, which shows the
        // getters read the preferences on every call.
        TestDevice.app().getSharedPreferences("ARCORE", 0).edit().clear().commit();
        assertEquals(-190.0, reread.getTeleportCoordinates().getLatitude(), 0);
        assertEquals("", reread.getTeleportName());
        assertTrue(reread.showTeleportHelp());
        assertEquals(10 * 1000, reread.getBlockingTime());
    }

    @Test
    public void loadDataReadsShippedCategoriesAndPois() {
        VisionCore.loadData(TestDevice.app());

        List<VisionCategory> roots = VisionCore.getCategories();
        assertEquals(2, roots.size());
        VisionCategory monuments = roots.get(0);
        assertEquals("Monuments", monuments.getTitle());
        // The sub-category's parent is the same object as the root category, not a copy.
        assertSame(monuments, monuments.getSubCategories().get(0).getParent());
        // The POI with bad coordinates is skipped
        List<VisionGeoPoi> pois = VisionCore.getPois();
        assertEquals(5, pois.size());
        VisionGeoPoi km0 = pois.get(0);
        assertEquals("Kilometre Zero", km0.getTitle());
        assertSame(monuments, km0.getCategories().get(0));
        assertTrue(monuments.getPois().contains(km0));
        // Two POIs that use the same icon share one icon instance.
        assertSame(pois.get(1).getIcons().get(0), km0.getIcons().get(0));
        assertEquals(1, km0.getImages().size());
        assertEquals("km_zero.mp3", km0.getAudios().get(0).getAudioURL());
    }

    @Test
    public void loadDataReadsAnHttpSourceAndContinuousModeLoadsPoisOnUpdate() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new ArrayList<>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // A path containing "cat" gets the categories XML, and any other path gets the POI
            // XML.
            String body = exchange.getRequestURI().getPath().contains("cat")
                    ? "<categories><category categoryIDStr=\"a\" categoryTitleStr=\"Parks\"/>"
                      + "<category categoryIDStr=\"b\" categoryParentIDStr=\"zz\" categoryTitleStr=\"Orphan\"/></categories>"
                    : "<pois><poi poiIDStr=\"p\" poiLatitudeDouble=\"40.42\" poiLongitudeDouble=\"-3.70\" poiTitleStr=\"Retiro\">"
                      + "<category poiCategoryIDStr=\"a\"/></poi></pois>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The bases carry no suffix. The recorded paths show the loader adds the language
            // "_en" and ".xml".
            core.model.categoriesFrom = base + "cat";
            core.model.poisFrom = base + "poi";
            // Continuous mode: loadData fetches only the categories, and the POIs come later on
            // each update of the nearest POIs.
            core.model.loadPoisContinouosly = true;

            VisionCore.loadData(TestDevice.app());
            // Exactly one request, and it is for the categories.
            assertEquals(List.of("/cat_en.xml"), asked);
            // An unknown parent makes a root category
            assertEquals(2, VisionCore.getCategories().size());
            assertEquals(0, VisionCore.getPois().size());

            // This update is what fetches the POIs. The POI's category id "a" resolves to the
            // category already loaded from the first response.
            core.model.updateNearestPois(TestDevice.app());
            assertEquals("/poi_en.xml", asked.get(1));
            assertEquals("Retiro", VisionCore.getPois().get(0).getTitle());
            assertEquals("Parks", VisionCore.getPois().get(0).getCategories().get(0).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void nearestPoisAreShowableNearestFirstAndCapped() {
        // This core is started with the shipped data and a user location already in place.
        core = TestDevice.startWithShippedData();

        List<VisionGeoPoi> nearest = core.model.getNearestPois();
        assertEquals(5, nearest.size());
        assertEquals("Kilometre Zero", nearest.get(0).getTitle());
        // Checks the order: each distance is no larger than the next.
        for (int i = 1; i < nearest.size(); i++)
            assertTrue(nearest.get(i - 1).getDistance() <= nearest.get(i).getDistance());
        // Kilometre Zero lies south-west of the user, in the 180 to 270 degree band
        assertTrue(nearest.get(0).getAngle() > 180 && nearest.get(0).getAngle() < 270);

        VisionCategory restaurants = VisionCore.getCategories().get(1);
        // Deselecting a category takes effect only when the nearest POIs are updated again.
        restaurants.setSelected(false);
        core.model.updateNearestPois(TestDevice.app());
        for (VisionGeoPoi poi : core.model.getNearestPois())
            assertNotEquals("Botín", poi.getTitle());
        // A sub-category stays shown while it is selected, even under a hidden parent
        VisionCore.getCategories().get(0).setSelected(false);
        core.model.updateNearestPois(TestDevice.app());
        // Kilometre Zero belongs to Monuments itself, so it drops out and Prado Museum becomes the
        // nearest shown.
        assertEquals("Prado Museum", core.model.getNearestPois().get(0).getTitle());

        core.configuration.setMaxPoisToShow(1);
        VisionCore.getCategories().get(0).setSelected(true);
        core.model.updateNearestPois(TestDevice.app());
        // The cap applies to the list of POIs to show, even with every category selected again.
        assertEquals(1, core.model.getPoisToShow().size());
    }

    @Test
    public void bestFixWinsAndTeleportOverridesIt() {
        // The listeners must be registered first, or the simulated fixes would not reach the core.
        VisionCore.startResourceListeners();
        LocationManager lm = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location gps = TestDevice.giveLocation(40.0, -3.0);
        assertEquals(40.0, VisionCore.getLocation().getLatitude(), 0);

        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(41.0);
        network.setLongitude(-3.0);
        network.setAccuracy(5);
        // The network fix is one second newer and has 5 m accuracy, so it replaces the GPS fix.
        network.setTime(gps.getTime() + 1000);
        shadowOf(lm).simulateLocation(network);
        TestDevice.idle();
        assertEquals(41.0, VisionCore.getLocation().getLatitude(), 0);

        // A much less accurate fix from another provider loses
        Location worse = new Location(LocationManager.GPS_PROVIDER);
        worse.setLatitude(42.0);
        // This fix comes from GPS, a different provider from the current network fix, and is
        // newer, yet its 500 m accuracy makes it lose.
        worse.setAccuracy(500);
        worse.setTime(gps.getTime() + 2000);
        shadowOf(lm).simulateLocation(worse);
        TestDevice.idle();
        assertEquals(41.0, VisionCore.getLocation().getLatitude(), 0);

        // So does an accurate fix from two hours earlier
        Location stale = new Location(LocationManager.NETWORK_PROVIDER);
        stale.setLatitude(44.0);
        stale.setAccuracy(1);
        // 2 * 60 * 60 * 1000 = 7,200,000 ms before the first fix. It loses despite its 1 m
        // accuracy.
        stale.setTime(gps.getTime() - 2 * 60 * 60 * 1000);
        shadowOf(lm).simulateLocation(stale);
        TestDevice.idle();
        assertEquals(41.0, VisionCore.getLocation().getLatitude(), 0);

        // Once teleported, the location comes from the teleport coordinates rather than from the
        // best fix.
        core.configuration.setTeleportCoordinates(43.0, -4.0);
        core.configuration.setTeleported(true);
        assertEquals(43.0, VisionCore.getLocation().getLatitude(), 1e-5);
    }

    @Test
    public void poiClickReachesTheModelListener() {
        VisionCore.loadData(TestDevice.app());
        List<Object[]> clicks = new ArrayList<>();
        core.model.setVisionGeoPoiClickListener((poi, act) -> clicks.add(new Object[] {poi, act}));
        // A plain activity built by Robolectric is enough to receive the click.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VisionGeoPoi poi = VisionCore.getPois().get(2);
        // The model's listener gets the same POI and the same activity objects that were passed to
        // onClick.
        poi.onClick(activity);
        assertSame(poi, clicks.get(0)[0]);
        assertSame(activity, clicks.get(0)[1]);
    }
}
