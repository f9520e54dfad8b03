package com.belsanex.arcore;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.belsanex.arcore.model.VisionCategory;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisionCoreTest {

    private VisionCore core;

    @Before
    public void setUp() {
        core = TestDevice.start();
    }

    @Test
    public void loadDataReadsShippedCategoriesAndPois() {
        VisionCore.loadData(TestDevice.app());

        List<VisionCategory> roots = VisionCore.getCategories();
        assertEquals(2, roots.size());
        VisionCategory monuments = roots.get(0);
        assertEquals("Monuments", monuments.getTitle());
        assertEquals("Museums", monuments.getSubCategories().get(0).getTitle());
        List<VisionGeoPoi> pois = VisionCore.getPois();
        assertEquals(5, pois.size());
        VisionGeoPoi km0 = pois.get(0);
        assertEquals("Kilometre Zero", km0.getTitle());
        assertSame(monuments, km0.getCategories().get(0));
        assertTrue(monuments.getPois().contains(km0));
        assertSame(pois.get(1).getIcons().get(0), km0.getIcons().get(0));
        assertEquals(1, km0.getImages().size());
        assertEquals("km_zero.mp3", km0.getAudios().get(0).getAudioURL());
    }
}
