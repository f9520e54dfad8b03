/*
 * Each test uses the core from TestDevice.start and changes the language, the distance unit or the
 * image prefix through it. VisionImage is tested loading from a drawable name, and from HTTP with
 * a copy kept in the app's files directory under the image's id. A retry after a failed download
 * is tested too. The HTTP checks poll, because the downloads run in the background.
 */
package com.belsanex.arcore;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.belsanex.arcore.model.VisionImage;
import com.belsanex.arcore.utils.TestDevice;
import com.belsanex.arcore.utils.VisionLanguage;
import com.belsanex.arcore.utils.VisionUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Texts by language, image prefixes, distances and images. */
@RunWith(RobolectricTestRunner.class)
public class VisionTextsTest {

    private VisionCore core;

    @Before
    public void setUp() {
        core = TestDevice.start();
    }

    @Test
    public void stringsFallBackToEnglishAndDistancesFollowTheUnit() {
        core.configuration.setLanguage("_es");
        assertEquals("Radar", VisionLanguage.getString("vision_view4"));
        // An unknown key gives an empty string, not null and not the key.
        assertEquals("", VisionLanguage.getString("vision_no_such_text"));

        // For example, 950.7 gives "950m", and 1299 gives "1.2Km" with one decimal. Set to miles,
        // 2500 m gives "1.55mi", since 2500 / 1609.344 is about 1.553.
        assertEquals("950m", VisionUtils.getDistanceToString(950.7));
        assertEquals("1.2Km", VisionUtils.getDistanceToString(1299));
        assertEquals("", VisionUtils.getDistanceToString(-1));
        core.configuration.setDistanceUnit(VisionConfiguration.MILES);
        assertEquals("1.55mi", VisionUtils.getDistanceToString(2500));
    }

    @Test
    public void prefixForImagesSwitchesToPrefixedResources() {
        int radar = VisionUtils.getResourceIdentifier("vision_radar", "drawable");
        // Without a prefix, "menu_v1" has no resource, so the id is 0.
        assertEquals(0, VisionUtils.getResourceIdentifier("menu_v1", "drawable"));

        // Once set, the prefix makes the same plain name resolve to the prefixed resource.
        core.ar.setPrefixForImages("vision_icon_");
        assertEquals(VisionUtils.getResourceIdentifier("vision_icon_menu_v1", "drawable", null),
                VisionUtils.getResourceIdentifier("menu_v1", "drawable"));
        // A name with no prefixed resource keeps the plain one
        assertEquals(radar, core.ar.radarImage);
    }

    @Test
    public void imagesLoadFromDrawablesAndKeepAnHttpCopy() throws Exception {
        VisionImage local = new VisionImage();
        local.setId("local");
        // A URL with no scheme names a drawable, which loads straight away.
        local.setImageURL("vision_radar");
        assertNotNull(local.getImage(null, true, true, false));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG made in memory serves as the download.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) { out.write(png.toByteArray()); }
        });
        server.start();
        try {
            VisionImage remote = new VisionImage();
            remote.setId("remote_icon");
            remote.setImageURL("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            // Without waiting, the download runs in the background and keeps a copy
            assertNull(remote.getImage(null, true, false, true));
            File copy = new File(TestDevice.app().getFilesDir(), "remote_icon");
            // Waits at most 100 × 50 ms = 5 s for both the drawable and the saved copy.
            for (int i = 0; i < 100 && (remote.getDrawable() == null || !copy.exists()); i++)
                Thread.sleep(50);
            assertNotNull(remote.getDrawable());
            assertTrue(copy.length() > 0);
        } finally {
            server.stop(0);
        }
        // A new image with the same id and an unreachable URL still loads, because the copy is
        // found through the id.
        VisionImage fromCopy = new VisionImage();
        fromCopy.setId("remote_icon");
        fromCopy.setImageURL("http://127.0.0.1:1/unreachable.png");
        assertNotNull(fromCopy.getImage(null, true, false, true));
    }

    @Test
    public void httpImageIsTriedAgainAfterAFailedDownloadAndKeepsOnlyThePng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Bytes after the PNG let the test check that the saved copy stops where the PNG ends.
        png.write("trailing bytes".getBytes());
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first request fails with 503 and no body, so the first download attempt fails.
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) { out.write(png.toByteArray()); }
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            VisionImage icon = new VisionImage();
            icon.setId("retried_icon");
            icon.setImageURL(url);
            // Each poll calls getImage again, and that call is what tries the download once more.
            // The loop ends at the first non-null result.
            for (int i = 0; i < 100 && icon.getImage(null, true, false, true) == null; i++)
                Thread.sleep(50);
            assertNotNull(icon.getDrawable());
            // Two requests in all: the failure and the success. Nothing is downloaded again after
            // the success.
            assertEquals(2, requests.get());
            byte[] copy = Files.readAllBytes(new File(TestDevice.app().getFilesDir(), "retried_icon").toPath());
            // A PNG file alone: its signature first and its IEND chunk last
            assertEquals("PNG", new String(copy, 1, 3));
            assertEquals("IEND", new String(copy, copy.length - 8, 4));

            // Without a copy the bitmap comes from the download itself
            VisionImage bitmapOnly = new VisionImage();
            bitmapOnly.setId("bitmap_only");
            bitmapOnly.setImageURL(url);
            Bitmap bitmap = null;
            // With the last flag false, the bitmap is decoded from the download itself and no file
            // is written.
            for (int i = 0; i < 100 && (bitmap = bitmapOnly.getBitmap(null, true, false, false)) == null; i++)
                Thread.sleep(50);
            assertNotNull(bitmap);
            assertEquals(4, bitmap.getWidth());
            assertFalse(new File(TestDevice.app().getFilesDir(), "bitmap_only").exists());
        } finally {
            server.stop(0);
        }
    }
}
