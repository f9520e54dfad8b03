/*
 * Robolectric tests that drive the AR camera screen end to end: startAR is called from a plain
 * host activity, the intent it fires opens VisionARView, and frames are then pushed by hand
 * through the renderer against a GL10 that does nothing. Each test first loads the shipped data
 * through TestDevice, then changes the device pose or the shared VisionCore.core state, then steps
 * frames and reads views, textures or click lists. The order matters: the surface must be created
 * and sized before any onDrawFrame, and changes to core.ar or the configuration must be made
 * before the screen opens.
 */
package com.belsanex.arcore.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.view.VisionCornerOption;
import com.belsanex.arcore.ar.view.VisionMenuItem;
import com.belsanex.arcore.ar.view.VisionMenuLayout;
import com.belsanex.arcore.model.VisionAction;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.TestDevice;
import com.belsanex.arcore.utils.VisionSensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The AR screen, its renderer, corners, orientation and Android menu. */
@RunWith(RobolectricTestRunner.class)
public class VisionARViewTest {

    /** GL is a device: this one does nothing. */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0
                    : method.getReturnType() == boolean.class ? false : null);

    /**
     * Stays null when a test fails before openARView, which is why tearDown checks it before
     * driving the lifecycle down.
     */
    private ActivityController<VisionARView> controller;
    private VisionARView view;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same shipped POIs and the same
        // device position.
        TestDevice.startWithShippedData();
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** Starts AR as an app does and opens the screen it asks for. */
    private Intent startAR() {
        // A throwaway activity stands in for the host app, so the started intent can be read back
        // from its shadow.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        VisionCore.startAR(app);
        return shadowOf(app).getNextStartedActivity();
    }

    private void openARView() {
        Intent intent = startAR();
        assertEquals(VisionARView.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the renderer is touched.
        controller = Robolectric.buildActivity(VisionARView.class, intent).setup();
        view = controller.get();
        // The renderer is called directly because Robolectric runs no GL thread; 320x480 is the
        // portrait test surface that later touch coordinates rely on.
        view.renderer.onSurfaceCreated(gl, null);
        view.renderer.onSurfaceChanged(gl, 320, 480);
    }

    /**
     * One render step: the sleep makes at least 2 ms of wall time pass between consecutive frames,
     * then the frame is drawn and the helper idles so UI work posted by the frame runs before any
     * assertion.
     */
    private void frame() {
        try { Thread.sleep(2); } catch (InterruptedException e) { throw new RuntimeException(e); }
        view.renderer.onDrawFrame(gl);
        TestDevice.idle();
    }


    @Test
    public void landscapeShowsArrowsThenTheRadarWithTheNearestPoiPanel() {
        // Without setting selectedOrder the screen opens flat, where every shown POI should get an
        // arrow texture and neither radar is visible.
        openARView();
        frame();
        List<VisionGeoPoi> shown = VisionCore.core.model.getPoisToShow();
        assertEquals(5, shown.size());
        for (VisionGeoPoi poi : shown)
            assertNotEquals(-1, poi.getArrowTextureIndex());
        assertEquals(View.GONE, view.radar.getVisibility());
        assertEquals(View.GONE, view.miniRadar.getVisibility());

        // Switching core.ar.selectedOrder to 1 takes effect on the next frame, which shows the big
        // radar and fills the info panel with the nearest POI.
        VisionCore.core.ar.selectedOrder = 1;
        frame();
        assertEquals(View.VISIBLE, view.radar.getVisibility());
        assertTrue(TestDevice.texts(view.infoPanel).contains("Kilometre Zero"));
    }

    @Test
    public void portraitShowsPanelsWithTheMiniRadar() {
        // Held upright before opening; the first frame only applies the change, so the second one
        // is the first to draw in portrait.
        TestDevice.hold(true);
        openARView();
        frame(); // takes the change to upright
        frame();
        assertEquals(View.VISIBLE, view.miniRadar.getVisibility());
        assertEquals(View.GONE, view.radar.getVisibility());
        for (VisionGeoPoi poi : VisionCore.core.model.getPoisToShow())
            assertNotEquals(-1, poi.getPanelTextureIndex());
    }

    @Test
    public void newSurfaceReleasesBothTexturesOfAPoiAndResetsTheProjection() {
        // Going upright and then flat, with two frames each, leaves the first POI holding both a
        // panel and an arrow texture, so the release of both can be checked.
        TestDevice.hold(true);
        openARView();
        frame();
        frame();
        TestDevice.hold(false);
        frame();
        frame();
        VisionGeoPoi poi = VisionCore.core.model.getPoisToShow().get(0);
        assertNotEquals(-1, poi.getPanelTextureIndex());
        assertNotEquals(-1, poi.getArrowTextureIndex());

        List<String> calls = new ArrayList<>();
        // Forwards every call to the no-op gl through reflection, so the renderer sees the same
        // results while the method names are logged in order.
        GL10 recording = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(gl, args);
                });
        view.renderer.onSurfaceCreated(recording, null);
        // A new surface means a new GL context, so every texture index is reset to -1 and no slot
        // in VisionTextureManager.usedTextures stays marked.
        assertEquals(-1, poi.getPanelTextureIndex());
        assertEquals(-1, poi.getArrowTextureIndex());
        for (boolean used : VisionTextureManager.usedTextures)
            assertFalse(used);

        calls.clear();
        view.renderer.onSurfaceChanged(recording, 480, 320);
        // The call right after glMatrixMode must be glLoadIdentity; otherwise, by GL's rules, the
        // new projection would be multiplied onto the one from the earlier surface.
        assertEquals("glLoadIdentity", calls.get(calls.indexOf("glMatrixMode") + 1));
    }

    @Test
    public void tapOnARadarIconSelectsThatPoi() {
        VisionCore.core.ar.selectedOrder = 1;
        openARView();
        frame();
        // The radar is laid out at screen y 100 to 400 and drawn once onto a 320x300 bitmap, so
        // each POI gets its radar icon position.
        view.radar.layout(0, 100, 320, 400);
        view.radar.draw(new Canvas(Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888)));
        VisionGeoPoi palace = null;
        for (VisionGeoPoi poi : VisionCore.core.model.getPoisToShow())
            if (poi.getTitle().equals("Royal Palace")) palace = poi;

        // Radar positions are relative to the radar view, so getRadarTopY is added to turn them
        // into the screen y the renderer gets from a touch.
        view.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                palace.getRadarX(), palace.getRadarY() + view.getRadarTopY(), 0));
        TestDevice.idle();
        assertSame(palace, VisionCore.getSelectedPoi());
        assertTrue(TestDevice.texts(view.infoPanel).contains("Royal Palace"));
    }

    @Test
    public void messageBarCyclesItsTexts() {
        // A status time of 0 lets every frame move the message bar on to its next text, so three
        // frames read three messages.
        VisionCore.core.configuration.setStatusMessageTime(0);
        openARView();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            frame();
            messages.add(view.message.getText().toString());
        }
        assertEquals("GPS accuracy: 10m", messages.get(0));
        assertEquals("Teleport off", messages.get(1));
        assertEquals("5 POIs found", messages.get(2));
        assertEquals(View.INVISIBLE, view.iconTeleportMessage.getVisibility());

        // Teleporting to the test device's own coordinates gives an accuracy of 0m, and the
        // teleport texts and the teleport icon replace the GPS ones.
        VisionCore.core.configuration.setTeleportCoordinates(TestDevice.LAT, TestDevice.LON);
        VisionCore.core.configuration.setTeleportName("Sol");
        VisionCore.core.configuration.setTeleported(true);
        messages.clear();
        for (int i = 0; i < 3; i++) {
            frame();
            messages.add(view.message.getText().toString());
        }
        assertEquals(List.of("GPS accuracy: 0m", "Teleport on", "Teleported to Sol"), messages);
        assertEquals(View.VISIBLE, view.iconTeleportMessage.getVisibility());
    }

    @Test
    public void tapOnAPanelClicksItsPoiAndADragMovesThePanels() {
        List<VisionGeoPoi> clicks = new ArrayList<>();
        // Records each POI passed to the click listener, so the test can check that exactly one
        // click reached the target.
        VisionCore.core.model.setVisionGeoPoiClickListener((poi, act) -> clicks.add(poi));
        TestDevice.hold(true);
        openARView();
        frame();
        frame();

        // Project a panel centre in front of the camera onto the screen, as the renderer does
        float w = VisionCore.core.configuration.getScreenWidth(), h = VisionCore.core.configuration.getScreenHeight();
        // Half the height of the near plane at 0.1 with a 45 degree vertical field of view, since
        // tan(PI/8) is tan(22.5 degrees); the projection below must match the renderer's for the
        // tap to land on the panel.
        float top = 0.1f * (float) Math.tan(Math.PI / 8);
        VisionGeoPoi target = null;
        float[] eye = new float[4];
        for (VisionGeoPoi poi : VisionCore.core.model.getPoisToShow()) {
            // Moves the panel centre into eye space and takes the first POI in front of the
            // camera, where eye z is negative.
            android.opengl.Matrix.multiplyMV(eye, 0, poi.getTransformation(), 0, view.renderer.panel.getPanelCenter(), 0);
            if (eye[2] < 0) { target = poi; break; }
        }
        assertNotNull(target);
        // Perspective divide into normalized device coordinates, -1 to 1 on each axis; the screen
        // point below flips y, because screen y grows downward while GL y grows upward.
        float glX = eye[0] / -eye[2] * 0.1f / (top * w / h), glY = eye[1] / -eye[2] * 0.1f / top;
        view.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                glX * w / 2 + w / 2, h / 2 - glY * h / 2, 0));
        assertEquals(List.of(target), clicks);

        view.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                glX * w / 2 + w / 2, h / 2 - glY * h / 2 + 40, 0));
        // A drag of 40 pixels down is expected to move the panels by 1.2, that is 0.03 per pixel.
        assertEquals(1.2f, view.renderer.movementY, 1e-4);
        view.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Once the finger is up, twenty frames are enough for movementY to come back to exactly 0.
        for (int i = 0; i < 20; i++)
            frame();
        assertEquals(0f, view.renderer.movementY, 0);
    }

    @Test
    public void cornerDropdownChangesTheView() {
        openARView();
        // Opening the bottom-left corner fills its dropdown with one option for each view type.
        view.bottomLeftCorner.performClick();
        ViewGroup dropdown = view.bottomLeftCornerDropdown;
        assertEquals(List.of("Radar", "Map", "List"), TestDevice.texts(dropdown));

        ((VisionCornerOption) dropdown.getChildAt(0)).performClick();
        assertEquals("Radar", view.bottomLeftCornerText.getText().toString());
        assertFalse(view.isFinishing());

        view.bottomLeftCorner.performClick();
        VisionCornerOption map = (VisionCornerOption) view.bottomLeftCornerDropdown.getChildAt(1);
        assertEquals("Map", map.text.getText().toString());
        // Choosing Map starts VisionMapsView2 and finishes this screen, so only one view screen
        // stays open.
        map.performClick();
        assertEquals(VisionMapsView2.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }

    @Test
    public void hostCornerActionShowsItsOptions() {
        List<Integer> chosen = new ArrayList<>();
        // An anonymous subclass with an instance initializer installs a host action on the
        // top-right corner; its titles are resource names that the screen shows as translated
        // text.
        VisionCore.core.ar = new VisionARManager() {
            {
                topRightAction = new VisionAction();
                topRightAction.title = "vision_my_locations";
                for (String title : new String[] {"vision_save", "vision_close"}) {
                    VisionAction option = new VisionAction();
                    option.title = title;
                    option.action = 7;
                    topRightAction.options.add(option);
                }
            }

            @Override
            protected boolean doAction(VisionAction action, int order, LinearLayout dropDown, boolean left,
                    boolean top, int orientation, VisionCameraView cameraView, VisionARActivity act) {
                // Records only this test's two options, which both carry action 7, and still lets
                // the base class handle the tap.
                if (action.action == 7)
                    chosen.add(order);
                return super.doAction(action, order, dropDown, left, top, orientation, cameraView, act);
            }
        };
        openARView();
        // The top-right corner shows only because a host action was set; the top-left corner has
        // none and stays gone.
        assertEquals(View.VISIBLE, view.topRightCorner.getVisibility());
        assertEquals(View.GONE, view.topLeftCorner.getVisibility());
        assertEquals("My Locations", view.topRightCornerText.getText().toString());
        view.topRightCorner.performClick();
        assertEquals(List.of("Save", "Close"), TestDevice.texts(view.topRightCornerDropdown));
        view.topRightCornerDropdown.getChildAt(1).performClick();
        // Tapping the second dropdown child reports order 1, so option orders count from zero.
        assertEquals(List.of(1), chosen);
    }

    @Test
    public void screenFollowsTheDeviceUprightAndFlat() {
        openARView();
        // The test device starts out flat, which gives BOTTOM; one frame after a change of pose is
        // enough for the screen to follow it.
        assertEquals(VisionSensorManager.BOTTOM, view.orientation);
        TestDevice.hold(true);
        frame();
        assertEquals(VisionSensorManager.TOP, view.orientation);
        // The bottom-left corner names the view that fits the pose: Panels when upright, Arrows
        // when flat.
        assertEquals("Panels", view.bottomLeftCornerText.getText().toString());
        TestDevice.hold(false);
        frame();
        assertEquals(VisionSensorManager.BOTTOM, view.orientation);
        assertEquals("Arrows", view.bottomLeftCornerText.getText().toString());
    }

    @Test
    public void menuKeyShowsTheHostMenuAndBackClosesItThenAsksToExit() {
        List<String> done = new ArrayList<>();
        VisionCore.core.ar = new VisionARManager() {
            @Override
            public boolean onAndroidMenu(VisionMenuLayout menu, Activity activity, VisionCameraView cameraView) {
                // The host fills the menu and returns true, which lets the screen open it.
                menu.getItems().add(new VisionMenuItem("Help", 0, v -> done.add("help")));
                return true;
            }

            @Override
            public boolean onExitAR(Activity act, VisionCameraView cameraView) {
                done.add("exit");
                return true;
            }
        };
        openARView();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The menu key is consumed, and the menu opens showing the host's item.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_MENU, key));
        assertTrue(view.androidMenu.isOpen());
        assertEquals(View.VISIBLE, view.androidMenu.getVisibility());
        assertEquals("Help", ((TextView) view.androidMenu.findViewById(1003)).getText().toString());
        // Clicking this view fires the Help item's listener, as the later "help" entry in done
        // shows.
        view.androidMenu.findViewById(1001).performClick();

        // The first back press only closes the open menu; onExitAR is not called yet.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, key));
        assertFalse(view.androidMenu.isOpen());
        assertEquals(List.of("help"), done);
        // With the menu closed, the next back press goes to the host's onExitAR.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, key));
        assertEquals(List.of("help", "exit"), done);
    }

    @Test
    public void menuWithoutItemsStaysClosed() {
        // No host item is added here, so the menu key must leave the menu closed and gone.
        openARView();
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(view.androidMenu.isOpen());
        assertEquals(View.GONE, view.androidMenu.getVisibility());
    }
}
