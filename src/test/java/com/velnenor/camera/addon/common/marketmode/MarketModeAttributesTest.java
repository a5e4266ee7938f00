/*
 * Checks that a list of MarketModeAttributes survives a round trip through a Bundle, and that
 * MarketModePanelView, used by a CapturingModeSelectorView, shows a mode's title and developer.
 * The panel adds an "Installed" text only when the mode's package is on the device.
 */
package com.velnenor.camera.addon.common.marketmode;

import static com.velnenor.camera.addon.AddOnTests.installPackage;
import static com.velnenor.camera.addon.AddOnTests.panels;
import static com.velnenor.camera.addon.AddOnTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.velnenor.camera.addon.common.ImageLoader;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeSelectorView;
import com.velnenor.camera.addon.common.marketmode.view.MarketModePanelView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketModeAttributesTest {

    /**
     * In the panel test only the first package is installed, so only its panel may show
     * "Installed".
     */
    private final List<MarketModeAttributes> mModes = Arrays.asList(
            new MarketModeAttributes("com.example.installed", "https://www.example.com/a", "http://127.0.0.1:1/a.png",
                    "Night shots", "Example Labs"),
            new MarketModeAttributes("com.example.other", "https://www.example.com/b", "http://127.0.0.1:1/b.png",
                    "Food shots", "Other Labs"));

    @Test
    public void attributesGoThroughABundleAndBack() {
        List<MarketModeAttributes> back = MarketModeAttributes.toAttributesList(MarketModeAttributes.toBundle(mModes));
        // Compares the toString output, so the check covers the fields that toString prints.
        assertEquals(mModes.toString(), back.toString());
        assertEquals("https://www.example.com/b", back.get(1).getDownloadUri());
        // A null bundle gives a null list, not an empty one.
        assertNull(MarketModeAttributes.toAttributesList(null));
    }

    @Test
    public void marketPanelsShowTitleDeveloperAndInstalledForAnInstalledPackage() {
        installPackage("com.example.installed", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup parent = activity.findViewById(android.R.id.content);
        // The selector view is used without a controller, so the test supplies the panel inflater
        // and the items itself.
        CapturingModeSelectorView selector = CapturingModeSelectorView.inflate(activity);
        parent.addView(selector);
        selector.setPanelViewInflator(MarketModePanelView.getInflator(activity, new ImageLoader(activity)));
        selector.updateItemList(mModes);
        // Runs the posted list update so the panels exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Night shots", "Example Labs", "Installed"), texts(panels(parent).get(0)));
        assertEquals(Arrays.asList("Food shots", "Other Labs"), texts(panels(parent).get(1)));
    }
}
