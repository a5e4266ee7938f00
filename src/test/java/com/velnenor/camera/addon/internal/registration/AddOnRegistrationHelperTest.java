/*
 * Robolectric tests that AddOnRegistrationHelper.register writes capturing modes into storage that
 * a CapturingModeCollection on the same resolver reads back. They check that registering a package
 * again replaces that package's earlier modes, and that the collection's observer is notified
 * until the collection is released. They also check that attributes survive storage, and that
 * CapturingModeAttributesBuilder.build rejects invalid input with an IllegalStateException
 * message. The storedModeNames helper turns the stored list into comparable "package/mode"
 * strings.
 */
package com.velnenor.camera.addon.internal.registration;

import static com.velnenor.camera.addon.AddOnTests.mode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.ContentObserver;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.InternalCaptureType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeCollection;
import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributes;
import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributesBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddOnRegistrationHelperTest {

    /**
     * The helper and the collection share this resolver, so anything register writes is what the
     * collection reads.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Flattens every stored mode, across all capture and visibility types, into "package/mode"
     * strings in list order. Each stored mode must carry an id, even though a freshly built mode
     * has none.
     */
    private List<String> storedModeNames(CapturingModeCollection collection) {
        List<String> names = new ArrayList<>();
        for (com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes a
                : collection.getCapturingModeList(InternalCaptureType.values(), VisibilityType.values())) {
            assertNotNull(a.getId());
            names.add(a.getPackageName() + "/" + a.getModeName());
        }
        return names;
    }

    @Test
    public void registerStoresModesReplacesThePackagesModesAndTellsObservers() {
        // A one-element array lets the anonymous observer increment a counter owned by the test
        // method.
        final int[] changes = {0};
        CapturingModeCollection collection = new CapturingModeCollection(mResolver,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changes[0]++;
                    }
                });
        CapturingModeAttributes night = mode("com.example.a", "night").build();
        assertNull(night.getId());
        // Three modes from two packages go in with one call, which must give exactly one observer
        // callback.
        AddOnRegistrationHelper.register(mResolver, Arrays.asList(night,
                mode("com.example.a", "sport").build(), mode("com.example.b", "macro").build()));
        assertEquals(Arrays.asList("com.example.a/night", "com.example.a/sport", "com.example.b/macro"),
                storedModeNames(collection));
        assertEquals(1, changes[0]);

        // Registering only portrait for com.example.a drops night and sport. The b package's macro
        // is untouched and now comes before the newly appended portrait.
        AddOnRegistrationHelper.register(mResolver, Arrays.asList(mode("com.example.a", "portrait").build()));
        assertEquals(Arrays.asList("com.example.b/macro", "com.example.a/portrait"),
                storedModeNames(collection));
        assertEquals(2, changes[0]);

        // After release the observer gets no further callbacks, so the count stays at 2.
        collection.release();
        AddOnRegistrationHelper.register(mResolver, Arrays.asList(mode("com.example.a", "x").build()));
        assertEquals(2, changes[0]);
    }

    @Test
    public void storedModeKeepsItsAttributes() {
        CapturingModeCollection collection = new CapturingModeCollection(mResolver, new ContentObserver(null) {});
        // Setting both shortcut ids makes the mode shortcut-visible. With only the icon id set, as
        // on the next check, it is not.
        CapturingModeAttributes built = mode("com.example.a", "night").isVisibleOneshot(true)
                .shortcutIconId(7).shortcutLabelId(8).build();
        assertTrue(built.isVisibleShortcut());
        assertFalse(mode("com.example.a", "half").shortcutIconId(7).build().isVisibleShortcut());
        AddOnRegistrationHelper.register(mResolver, Arrays.asList(built));
        // Only the Shortcut visibility is requested, so the single registered mode is at index 0.
        com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes stored =
                collection.getCapturingModeList(InternalCaptureType.values(),
                        new VisibilityType[] {VisibilityType.Shortcut}).get(0);
        assertEquals(built.getActivityName(), stored.getActivityName());
        assertEquals(built.getSelectorIconId(), stored.getSelectorIconId());
        assertEquals(built.getSelectorLabelId(), stored.getSelectorLabelId());
        assertEquals(built.getDescriptionLabelId(), stored.getDescriptionLabelId());
        assertEquals(7, stored.getShortcutIconId());
        assertEquals(8, stored.getShortcutLabelId());
        // Normal visibility and the Photo capture type are not set in this test, yet both must
        // hold after storage.
        assertTrue(stored.isVisibleNormal() && stored.isVisibleOneshot() && stored.isVisibleShortcut());
        assertEquals(InternalCaptureType.Photo, stored.getCaptureType());
    }

    @Test
    public void builderRejectsInvalidModes() {
        assertRejected(mode(null, "night"), "Package name has not been set.");
        // A slash in the package name is rejected.
        assertRejected(mode("com.example.a", "night").packageName("com/example"),
                "Package name contains unallowed characters.");
        assertRejected(mode("com.example.a", "night").activityName("a$b"),
                "Activity name contains unallowed characters.");
        // A 101-character name exceeds the 100-character limit, while the final assertion shows
        // exactly 100 is accepted.
        char[] longName = new char[101];
        Arrays.fill(longName, 'n');
        assertRejected(mode("com.example.a", new String(longName)),
                "Mode name has more than 100 characters.");
        // A hyphen in the mode name is rejected.
        assertRejected(mode("com.example.a", "night-mode"), "Mode name contains unallowed characters.");
        // This builder does not go through mode(...) and never sets a description label id, so
        // build fails on that check.
        assertRejected(new CapturingModeAttributesBuilder().packageName("p").activityName("a")
                .modeName("m").selectorIconId(1).selectorLabelId(2), "Description label id has not been set.");
        assertEquals(100, mode("com.example.a", new String(longName, 0, 100)).build().getModeName().length());
    }

    /**
     * The check passes only if build throws IllegalStateException with a message starting with the
     * expected text. The AssertionError from fail is not caught, so a successful build fails the
     * test.
     */
    private static void assertRejected(CapturingModeAttributesBuilder builder, String message) {
        try {
            builder.build();
            fail("built: " + message);
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
