/*
 * Drives image loads end to end under Robolectric: the selector's panels, ImageLoader's callbacks
 * and cache, and the image-load service. The tests start the service by hand with the intents sent
 * to it. Native graphics mode gives bitmaps real pixels, so icons are checked by color. A loopback
 * HTTP server whose handler blocks keeps one load running while a cancel arrives.
 */
package com.velnenor.camera.addon.common;

import static com.velnenor.camera.addon.AddOnTests.find;
import static com.velnenor.camera.addon.AddOnTests.mode;
import static com.velnenor.camera.addon.AddOnTests.panels;
import static com.velnenor.camera.addon.AddOnTests.runImageLoadService;
import static com.velnenor.camera.addon.AddOnTests.settle;
import static com.velnenor.camera.addon.AddOnTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.camera.addon.common.capturingmode.BaseSelectorControllerTest.Selector;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;
import com.velnenor.camera.addon.internal.registration.AddOnRegistrationHelper;
import com.velnenor.cameracommon.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Pixel colors at (1, 1) of the common icon and of the icon shown when a load fails.
     */
    private static final int ICON = Color.rgb(120, 144, 168);
    private static final int NO_IMAGE = Color.rgb(96, 96, 96);

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the pixel at (1, 1) of the panel's first image view; the cast expects a bitmap
     * drawable once a load has ended.
     */
    private static int iconColor(PanelView panel) {
        ImageView icon = find(panel, ImageView.class).get(0);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void panelsShowTheLoadedIconOrTheNoImageIcon() throws Exception {
        String own = mActivity.getPackageName();
        // Registers two modes of this package; the test expects the second one's icon id not to
        // load.
        AddOnRegistrationHelper.register(mActivity.getContentResolver(), Arrays.asList(
                mode(own, "night").build(), mode(own, "broken").selectorIconId(0x7f02ffff).build()));
        ViewGroup parent = mActivity.findViewById(android.R.id.content);
        new Selector(mActivity, parent);
        // The selector is expected to show three panels for these two modes; waitFor runs the main
        // looper so the selector's work can finish.
        waitFor(() -> panels(parent).size() == 3);
        final List<PanelView> panels = panels(parent);
        // Until the service runs, no icon is loaded and the first panel shows its progress bar.
        assertEquals(View.VISIBLE, find(panels.get(0), ProgressBar.class).get(0).getVisibility());

        // Nothing loads until this call feeds the service every intent the selector queued.
        runImageLoadService();
        waitFor(() -> find(panels.get(1), ImageView.class).get(0).getDrawable() != null);
        assertEquals(ICON, iconColor(panels.get(0)));
        assertEquals(NO_IMAGE, iconColor(panels.get(1)));
        // After loading, the progress bar is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, find(panels.get(0), ProgressBar.class).get(0).getVisibility());
    }

    @Test
    public void aSecondRequestIsServedFromTheCacheAndACancelledOneIsNotAnswered() throws Exception {
        String uri = ResourceUtil.getResourceUri(mActivity, mActivity.getPackageName(),
                R.drawable.cam_application_common_icn);
        final Bitmap[] loaded = new Bitmap[2];
        ImageLoader loader = new ImageLoader(mActivity);
        // The first request for this URI and size reaches the service, which returns the icon 32
        // pixels wide.
        loader.requestLoad(uri, new Point(32, 32), b -> loaded[0] = b);
        runImageLoadService();
        waitFor(() -> loaded[0] != null);
        assertEquals(32, loaded[0].getWidth());

        // The same URI and size again is answered from the loader's cache: the callback fires and
        // no new service start is queued.
        loader.requestLoad(uri, new Point(32, 32), b -> loaded[1] = b);
        waitFor(() -> loaded[1] != null);
        assertEquals(ICON, loaded[1].getPixel(1, 1));
        assertNull(shadowOf(mActivity.getApplication()).peekNextStartedService());

        loaded[0] = null;
        // A new size makes a new key, so this request goes to the service. Cancelling it before
        // the service runs means its callback must never fire, and settle gives any late answer
        // time to arrive.
        loader.requestLoad(uri, new Point(40, 40), b -> loaded[0] = b);
        loader.cancel(uri, new Point(40, 40));
        runImageLoadService();
        settle();
        assertNull(loaded[0]);

        // Releasing the loader sends the service its cancel action.
        loader.release();
        assertEquals("com.velnenor.cameracommon.action.IMAGE_LOAD_CANCEL",
                shadowOf(mActivity.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void cancelDropsTheLoadsThatHaveNotStarted() throws Exception {
        // requested opens when the server gets the slow request; answer holds the server's reply
        // back until the cancel has been delivered.
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/slow.png", exchange -> {
            requested.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A length of -1 sends the 404 with no body, so the slow load ends without an image.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        final List<String> completed = new ArrayList<>();
        mActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects the request key of each completion broadcast. For the slow request,
                // with its null size, that key is its URI, a space and "null".
                completed.add(intent.getStringExtra("extra-loaded_request_key"));
            }
        }, new IntentFilter("com.velnenor.cameracommon.action.IMAGE_LOAD_COMPLETE"));
        CapturingModeUtil.ImageLoadRequest slow = new CapturingModeUtil.ImageLoadRequest(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.png", null);
        // Both loads go in one intent, and the cancel is queued right after it as a second start.
        CapturingModeUtil.requestLoadImage(mActivity, Arrays.asList(slow, new CapturingModeUtil.ImageLoadRequest(
                ResourceUtil.getResourceUri(mActivity, mActivity.getPackageName(), R.drawable.cam_application_common_icn),
                null)));
        CapturingModeUtil.cancelLoadImage(mActivity);
        ShadowApplication app = shadowOf(mActivity.getApplication());
        ServiceController<ImageLoadService> service =
                Robolectric.buildService(ImageLoadService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // Waiting here makes sure the slow load has started before the cancel is delivered as
        // start id 2.
        requested.await();
        service.withIntent(app.getNextStartedService()).startCommand(0, 2);
        answer.countDown();
        // Waits until the service calls stopSelf with the cancel's start id.
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == 2);
        settle();
        // Only the started slow load is reported; the cancel dropped the resource load still
        // waiting behind it.
        assertEquals(Arrays.asList(slow.key()), completed);
        server.stop(0);
    }
}
