/*
 * Checks how ResourceUtil reads strings and bitmaps by package and resource id or by URI, scales
 * bitmaps, downloads over HTTP and tells resource types apart. Native graphics mode gives decoded
 * bitmaps real sizes.
 */
package com.velnenor.camera.addon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.cameracommon.R;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceUtilTest {

    private static final String PACKAGE = "com.velnenor.cameracommon";
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void getStringTruncatesToTheLimitAndFallsBackToTheDefault() {
        String url = "https://www.example.com/camera-addons/";
        assertEquals(url, ResourceUtil.getString(mContext, PACKAGE, R.string.camera_addon_download_url));
        // A limit longer than the text leaves it whole, while a limit of 5 keeps only the first
        // five characters.
        assertEquals(url, ResourceUtil.getString(mContext, PACKAGE, R.string.camera_addon_download_url, "-", 100));
        assertEquals("https", ResourceUtil.getString(mContext, PACKAGE, R.string.camera_addon_download_url, "-", 5));
        // An id without a string, or a package that is not installed, returns the given default
        // instead.
        assertEquals("-", ResourceUtil.getString(mContext, PACKAGE, 0x7f08ffff, "-", 5));
        assertEquals("-", ResourceUtil.getString(mContext, "com.example.missing", R.string.camera_addon_download_url, "-", 5));
    }

    @Test
    public void getBitmapScalesAResourceWithinTwiceTheSizeAndRefusesALargerOne() {
        String uri = ResourceUtil.getResourceUri(mContext, PACKAGE, R.drawable.cam_application_common_icn);
        assertEquals("resource://" + PACKAGE + "/" + R.drawable.cam_application_common_icn, uri);
        Bitmap bitmap = ResourceUtil.getBitmap(mContext, uri, new Point(32, 32));
        assertEquals(32, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
        // The icon is 64 pixels wide. A 32-pixel width allows up to 2 × 32 = 64, but 31 allows
        // only 62, so this request returns null.
        assertNull(ResourceUtil.getBitmap(mContext, uri, new Point(31, 40)));
        // A null size keeps the bitmap's own width.
        assertEquals(64, ResourceUtil.getBitmap(mContext, uri, null).getWidth());
        assertNull(ResourceUtil.getBitmap(mContext, "resource://com.example.missing/1", null));
        // Unknown packages and the file scheme both give null rather than throwing.
        assertNull(ResourceUtil.getBitmap(mContext, "file:///icon.png", null));
    }

    @Test
    public void getBitmapDownloadsAnHttpImage() throws Exception {
        // The path is relative to the working directory of the test run.
        final byte[] png = Files.readAllBytes(Paths.get("res/drawable/cam_application_common_icn.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The downloaded image comes back at exactly the requested width and height.
            Bitmap bitmap = ResourceUtil.getBitmap(mContext, base + "/icon.png", new Point(20, 24));
            assertEquals(20, bitmap.getWidth());
            assertEquals(24, bitmap.getHeight());
            // The server has no context for this path, so it answers 404 and the download gives
            // null.
            assertNull(ResourceUtil.getBitmap(mContext, base + "/missing.png", null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void resourceTypeChecks() {
        Resources resources = mContext.getResources();
        // A drawable id is not taken for a string, nor a string id for a drawable, and an unknown
        // id is not a string.
        assertTrue(ResourceUtil.isDrawableResource(resources, R.drawable.cam_application_common_icn));
        assertFalse(ResourceUtil.isDrawableResource(resources, R.string.camera_addon_download_url));
        assertTrue(ResourceUtil.isStringResource(resources, R.string.camera_addon_download_url));
        assertFalse(ResourceUtil.isStringResource(resources, 0x7f08ffff));
    }
}
