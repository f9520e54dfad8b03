/*
 * Robolectric test of the POI list screen, opened by startAR when selectedOrder is 3. It checks
 * the rows and their order, that a row tap reaches the POI click listener, that an upright pose,
 * noticed by polling, keeps the list, and that the Panels corner option hands over to the camera
 * view.
 */
package com.belsanex.arcore.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.view.VisionCornerOption;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The POI list screen, with its corners and orientation polling. */
@RunWith(RobolectricTestRunner.class)
public class VisionPoiListViewTest {

    private ActivityController<VisionPoiListView> controller;

    @Before
    public void setUp() {
        TestDevice.startWithShippedData();
    }

    @After
    public void tearDown() {
        // Every test here opens the list, so the controller is set before teardown runs.
        controller.pause().stop().destroy();
    }


    @Test
    public void listShowsNearestPoisAndARowTapIsAPoiClick() throws Exception {
        List<VisionGeoPoi> clicks = new ArrayList<>();
        VisionCore.core.model.setVisionGeoPoiClickListener((poi, act) -> clicks.add(poi));
        // With selectedOrder 3, startAR opens VisionPoiListView, as the assertion checks.
        VisionCore.core.ar.selectedOrder = 3;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VisionCore.startAR(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VisionPoiListView.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VisionPoiListView.class, intent).setup();
        VisionPoiListView list = controller.get();

        assertEquals(5, list.adapter.getCount());
        // A row shows the title, a second text and the distance.
        assertEquals(List.of("Kilometre Zero", "Puerta del Sol", "33m"),
                TestDevice.texts(list.adapter.getView(0, null, list.list)));
        assertEquals("Plaza Mayor", TestDevice.texts(list.adapter.getView(1, null, list.list)).get(0));

        // The tap at position 1 reaches the listener with the second POI, Plaza Mayor.
        list.list.performItemClick(null, 1, 1);
        assertEquals("Plaza Mayor", clicks.get(0).getTitle());

        // A device held upright keeps the list (its order is the list in both tables)
        TestDevice.hold(true);
        // The screen polls the orientation on its own, so the test waits up to 50 times 20 ms for
        // its vertical flag.
        for (int i = 0; i < 50 && !list.vertical; i++) {
            Thread.sleep(20);
            TestDevice.idle();
        }
        assertTrue(list.vertical);
        assertFalse(list.isFinishing());

        list.bottomLeftCorner.performClick();
        VisionCornerOption panels = (VisionCornerOption) list.bottomLeftCornerDropdown.getChildAt(0);
        assertEquals("Panels", panels.text.getText().toString());
        // The first corner option, Panels, opens the camera view and finishes the list.
        panels.performClick();
        assertEquals(VisionARView.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
