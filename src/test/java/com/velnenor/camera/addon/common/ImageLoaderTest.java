package com.velnenor.camera.addon.common;

import static com.velnenor.camera.addon.AddOnTests.find;
import static com.velnenor.camera.addon.AddOnTests.mode;
import static com.velnenor.camera.addon.AddOnTests.panels;
import static com.velnenor.camera.addon.AddOnTests.runImageLoadService;
import static com.velnenor.camera.addon.AddOnTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velnenor.camera.addon.common.capturingmode.BaseSelectorControllerTest.Selector;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;
import com.velnenor.camera.addon.internal.registration.AddOnRegistrationHelper;
import com.velnenor.cameracommon.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private static final int ICON = Color.rgb(120, 144, 168);
    private static final int NO_IMAGE = Color.rgb(96, 96, 96);

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int iconColor(PanelView panel) {
        ImageView icon = find(panel, ImageView.class).get(0);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void panelsShowTheLoadedIconOrTheNoImageIcon() throws Exception {
        String own = mActivity.getPackageName();
        AddOnRegistrationHelper.register(mActivity.getContentResolver(), Arrays.asList(
                mode(own, "night").build(), mode(own, "broken").selectorIconId(0x7f02ffff).build()));
        ViewGroup parent = mActivity.findViewById(android.R.id.content);
        new Selector(mActivity, parent);
        waitFor(() -> panels(parent).size() == 3);
        final List<PanelView> panels = panels(parent);
        assertEquals(View.VISIBLE, find(panels.get(0), ProgressBar.class).get(0).getVisibility());

        runImageLoadService();
        waitFor(() -> find(panels.get(1), ImageView.class).get(0).getDrawable() != null);
        assertEquals(ICON, iconColor(panels.get(0)));
        assertEquals(NO_IMAGE, iconColor(panels.get(1)));
        assertEquals(View.INVISIBLE, find(panels.get(0), ProgressBar.class).get(0).getVisibility());
    }

    @Test
    public void aSecondRequestIsServedFromTheCacheAndACancelledOneIsNotAnswered() throws Exception {
        String uri = ResourceUtil.getResourceUri(mActivity, mActivity.getPackageName(),
                R.drawable.cam_application_common_icn);
        final Bitmap[] loaded = new Bitmap[2];
        ImageLoader loader = new ImageLoader(mActivity);
        loader.requestLoad(uri, new Point(32, 32), b -> loaded[0] = b);
        runImageLoadService();
        waitFor(() -> loaded[0] != null);
        assertEquals(32, loaded[0].getWidth());

        loader.requestLoad(uri, new Point(32, 32), b -> loaded[1] = b);
        waitFor(() -> loaded[1] != null);
        assertEquals(ICON, loaded[1].getPixel(1, 1));
        assertNull(shadowOf(mActivity.getApplication()).peekNextStartedService());

        loaded[0] = null;
        loader.requestLoad(uri, new Point(16, 16), b -> loaded[0] = b);
        loader.cancel(uri, new Point(16, 16));
        runImageLoadService();
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(loaded[0]);

        loader.release();
        assertEquals("com.velnenor.cameracommon.action.IMAGE_LOAD_CANCEL",
                shadowOf(mActivity.getApplication()).getNextStartedService().getAction());
    }
}
