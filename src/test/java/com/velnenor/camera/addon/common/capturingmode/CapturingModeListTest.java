/*
 * Checks that CapturingModeList reads modes registered through AddOnRegistrationHelper and keeps
 * only those whose package is installed and enabled and that are visible for the requested
 * VisibilityType. It delivers them to its listener on the main looper, once at start and again
 * after each registration, until it is released. Each delivery is recorded in mDeliveries as a
 * list of "package/mode" strings, so order and content are checked together.
 */
package com.velnenor.camera.addon.common.capturingmode;

import static com.velnenor.camera.addon.AddOnTests.installPackage;
import static com.velnenor.camera.addon.AddOnTests.mode;
import static com.velnenor.camera.addon.AddOnTests.settle;
import static com.velnenor.camera.addon.AddOnTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.InternalCaptureType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;
import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributesBuilder;
import com.velnenor.camera.addon.internal.registration.AddOnRegistrationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CapturingModeListTest {

    private final Application mContext = RuntimeEnvironment.getApplication();
    private final String mOwn = mContext.getPackageName();
    /**
     * One entry per listener call, so the count of entries is the number of deliveries.
     */
    private final List<List<String>> mDeliveries = new ArrayList<>();

    private void register(CapturingModeAttributesBuilder... builders) {
        List<com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributes> modes = new ArrayList<>();
        for (CapturingModeAttributesBuilder builder : builders) {
            modes.add(builder.build());
        }
        AddOnRegistrationHelper.register(mContext.getContentResolver(), modes);
    }

    private CapturingModeList list(VisibilityType type) {
        // Passes every InternalCaptureType value, so these tests vary only the package state and
        // the visibility.
        return new CapturingModeList(mContext, InternalCaptureType.values(), type,
                new CapturingModeList.OnChangeModeListListener() {
                    @Override
                    public void onChangeModeList(List<CapturingModeAttributes> modeList) {
                        // Fails the delivery unless it runs on the main looper.
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        List<String> names = new ArrayList<>();
                        for (CapturingModeAttributes a : modeList) {
                            names.add(a.getPackageName() + "/" + a.getModeName());
                        }
                        mDeliveries.add(names);
                    }
                });
    }

    /**
     * Waits for at least count deliveries, then requires exactly count, so one extra delivery also
     * fails.
     */
    private void awaitDeliveries(final int count) throws Exception {
        waitFor(() -> mDeliveries.size() >= count);
        assertEquals(count, mDeliveries.size());
    }

    @Test
    public void deliversEnabledPackagesModesOfTheVisibilityAndAgainAfterEachChange() throws Exception {
        installPackage("com.example.other", true);
        installPackage("com.example.disabled", false);
        // Expected to keep only own/night and other/sport: macro's package is disabled, food's is
        // not installed, and burst is visible only in the oneshot list.
        register(mode(mOwn, "night"), mode("com.example.other", "sport"),
                mode("com.example.disabled", "macro"), mode("com.example.unknown", "food"),
                mode(mOwn, "burst").isVisibleNormal(false).isVisibleOneshot(true));

        CapturingModeList list = list(VisibilityType.Normal);
        awaitDeliveries(1);
        assertEquals(Arrays.asList(mOwn + "/night", "com.example.other/sport"), mDeliveries.get(0));
        assertNotNull(list.getCapturingMode(mOwn, "night").getId());
        // getCapturingMode returns null for a mode left out of the current list, here burst, which
        // is hidden in the Normal list.
        assertNull(list.getCapturingMode(mOwn, "burst"));

        register(mode("com.example.other", "sport"), mode("com.example.other", "portrait"));
        awaitDeliveries(2);
        // Night from the first registration remains, and portrait follows sport.
        assertEquals(Arrays.asList(mOwn + "/night", "com.example.other/sport",
                "com.example.other/portrait"), mDeliveries.get(1));
        assertEquals("portrait", list.getCapturingMode("com.example.other", "portrait").getModeName());

        list.release();
        register(mode(mOwn, "fireworks"));
        // settle lets pending work run, so a delivery after release would still be counted.
        settle();
        assertEquals(2, mDeliveries.size());
    }

    @Test
    public void oneshotListIsSortedByPackageThenModeName() throws Exception {
        installPackage("com.example.a", true);
        register(mode(mOwn, "zoom").isVisibleOneshot(true), mode(mOwn, "burst").isVisibleOneshot(true),
                mode("com.example.a", "night").isVisibleOneshot(true), mode(mOwn, "plain"));
        list(VisibilityType.Oneshot);
        awaitDeliveries(1);
        // com.example.a comes before the test's own package, and within it burst comes before
        // zoom, although zoom was registered first.
        assertEquals(Arrays.asList("com.example.a/night", mOwn + "/burst", mOwn + "/zoom"),
                mDeliveries.get(0));
    }
}
