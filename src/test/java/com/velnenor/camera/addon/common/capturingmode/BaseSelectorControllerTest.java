/*
 * Drives BaseSelectorController through Selector, a subclass that records every callback, on a
 * real Activity content view with native graphics, so layout sizes and touch coordinates are real.
 * setUp registers two modes of the test's own package and waits for three panels: the two modes
 * plus the trailing get-more panel. The tests cover opening, clicking, rotation, closing and
 * release, the permission check in the constructor, and the action bar. They also cover long-press
 * drags that reorder panels or drop one on the trash box; these are simulated by dispatching
 * MotionEvents to the CapturingModeCustomizableView overlay.
 */
package com.velnenor.camera.addon.common.capturingmode;

import static com.velnenor.camera.addon.AddOnTests.find;
import static com.velnenor.camera.addon.AddOnTests.mode;
import static com.velnenor.camera.addon.AddOnTests.panels;
import static com.velnenor.camera.addon.AddOnTests.texts;
import static com.velnenor.camera.addon.AddOnTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeCustomizableView;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelView.MyAttributes;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeSelectorView;
import com.velnenor.camera.addon.common.capturingmode.view.GetMorePanelView;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView.PanelAttributes;
import com.velnenor.camera.addon.internal.registration.AddOnRegistrationHelper;
import com.velnenor.cameracommon.R;

import java.time.Duration;
import java.util.ArrayList;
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
public class BaseSelectorControllerTest {

    /** A selector as a camera app writes one. */
    public static class Selector extends BaseSelectorController {
        /**
         * Customization callbacks are kept as "start X", "order A B ..." and "trash X" strings, so
         * a test checks a whole sequence with a single list equality.
         */
        public final List<String> mEvents = new ArrayList<>();
        public final List<PanelAttributes> mSelected = new ArrayList<>();

        public Selector(Context context, ViewGroup parent) {
            super(context, parent, VisibilityType.Normal);
            // setUp's wait for three panels counts the get-more panel built by this inflater.
            getCapturingModeSelectorView().setGetMorePanelViewInflator(GetMorePanelView.getInflator(context));
        }

        public CapturingModeSelectorView view() {
            return getCapturingModeSelectorView();
        }

        public CapturingModeAttributes mode(PanelAttributes attributes) {
            // Exposes the protected convet (name as it stands) so a test can map a clicked panel's
            // attributes back to a CapturingModeAttributes.
            return convet(attributes);
        }

        @Override
        public void onSelectModeAttributes(PanelAttributes selected) {
            mSelected.add(selected);
        }

        @Override
        public void onStartOrderCustomization(PanelAttributes attr) {
            mEvents.add("start " + ((MyAttributes) attr).getModeName());
        }

        @Override
        public void onFhinishOrderCustomization(List<PanelAttributes> list) {
            StringBuilder order = new StringBuilder("order");
            for (PanelAttributes a : list) {
                order.append(' ').append(((MyAttributes) a).getModeName());
            }
            mEvents.add(order.toString());
        }

        @Override
        public void onDropToTrashBox(PanelAttributes attr) {
            mEvents.add("trash " + ((MyAttributes) attr).getModeName());
        }
    }

    private Activity mActivity;
    private ViewGroup mParent;
    private Selector mSelector;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String own = mActivity.getPackageName();
        // Both modes belong to the test app's own package, which is installed and enabled, so the
        // mode list keeps them.
        AddOnRegistrationHelper.register(mActivity.getContentResolver(),
                Arrays.asList(mode(own, "night").build(), mode(own, "sport").build()));
        mParent = mActivity.findViewById(android.R.id.content);
        mSelector = new Selector(mActivity, mParent);
        // Registration reaches the selector asynchronously, so waitFor polls until the panels
        // exist: night, sport and get-more makes 3.
        waitFor(() -> panels(mParent).size() == 3);
    }

    @Test
    public void showsThePanelsOpensOnTheCurrentModeAndHandsTheClickedModeOn() throws Exception {
        // Constructing the selector sent ACTION_REQUEST_REGISTER as the first broadcast, which
        // asks add-ons to register their modes.
        assertEquals(AddOnRegistrationHelper.ACTION_REQUEST_REGISTER,
                shadowOf(mActivity.getApplication()).getBroadcastIntents().get(0).getAction());
        // subList(0, 2) leaves out the get-more panel at index 2.
        List<PanelView> panels = panels(mParent).subList(0, 2);
        for (PanelView panel : panels) {
            // Both mode panels show the same label and description, so they are told apart by
            // position and mode name, not by text.
            assertEquals(Arrays.asList("Timeshift burst", "Take a burst of photos and keep the best one"),
                    texts(panel));
        }
        // Opening on "sport" selects the panel with that mode name, which is index 1 in
        // registration order.
        mSelector.open("sport");
        assertTrue(mSelector.isOpened());
        assertFalse(panels.get(0).isSelected());
        assertTrue(panels.get(1).isSelected());

        panels.get(0).performClick();
        MyAttributes clicked = (MyAttributes) mSelector.mSelected.get(0);
        assertEquals("night", clicked.getModeName());
        // convet turns the clicked panel's attributes back into a mode that keeps the name and the
        // registering package.
        CapturingModeAttributes mode = mSelector.mode(clicked);
        assertEquals("night", mode.getModeName());
        assertEquals(mActivity.getPackageName(), mode.getPackageName());

        // In landscape the overlay is turned 90 degrees and takes the parent's height as its
        // width, so it fills the turned area.
        mSelector.setUiOrientation(Configuration.ORIENTATION_LANDSCAPE);
        // Runs the layout passes posted by the orientation change before the overlay is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = find(mParent, CapturingModeCustomizableView.class).get(0);
        assertEquals(90f, overlay.getRotation(), 0f);
        assertEquals(mParent.getHeight(), overlay.getWidth());

        mSelector.close();
        // isClosed is true at once, but the view turns GONE only after the close animation, hence
        // the one-second idle.
        assertTrue(mSelector.isClosed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, mSelector.view().getVisibility());

        mSelector.release();
        assertTrue(mSelector.isReleased());
        // Release removes every view the selector added, leaving the parent with no children.
        assertEquals(0, mParent.getChildCount());
    }

    @Test
    public void refusesAnAppWithoutTheCameraAddOnPermission() {
        // Empties the requested permissions of the app's package info, so the permission check in
        // the constructor fails.
        shadowOf(mActivity.getPackageManager())
                .getInternalMutablePackageInfo(mActivity.getPackageName()).requestedPermissions = new String[0];
        try {
            new Selector(mActivity, mParent);
            fail();
        } catch (SecurityException e) {
            assertEquals("This application doesn't have the CAMERA_ADDON permission.", e.getMessage());
        }
    }

    /**
     * Sends one single-pointer event to target at the centre of at, converted from window to
     * target coordinates, and shifted down by dy. Example: with target at (0, 100) and an 80x60
     * view at (40, 300), x = 40 + 40 = 80 and y = 200 + 30 + dy = 230 + dy.
     */
    private void touch(View target, int action, View at, float dy) {
        int[] origin = new int[2];
        int[] location = new int[2];
        target.getLocationInWindow(origin);
        at.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                location[0] - origin[0] + at.getWidth() / 2f, location[1] - origin[1] + at.getHeight() / 2f + dy, 0));
    }

    /**
     * Holds past the long-press timeout plus 100 ms so customization starts, runs whilePressed,
     * moves from the press point to the target, releases, runs whileDropping, and then idles one
     * second for the drop animation.
     */
    private void drag(View from, View to, float toDy, Runnable whilePressed, Runnable whileDropping) {
        View overlay = find(mParent, CapturingModeCustomizableView.class).get(0);
        touch(overlay, MotionEvent.ACTION_DOWN, from, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        whilePressed.run();
        touch(overlay, MotionEvent.ACTION_MOVE, from, 0);
        touch(overlay, MotionEvent.ACTION_MOVE, to, toDy);
        touch(overlay, MotionEvent.ACTION_UP, to, toDy);
        whileDropping.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The trash box is the overlay's direct ImageView child that has a drawable; get() throws if
     * there is none.
     */
    private View trashBox() {
        View overlay = find(mParent, CapturingModeCustomizableView.class).get(0);
        return find(overlay, ImageView.class).stream()
                .filter(v -> v.getParent() == overlay && v.getDrawable() != null).findFirst().get();
    }

    @Test
    public void longPressAndDragReorderThePanelsOrDropOneOnTheTrashBox() {
        List<PanelView> panels = panels(mParent);
        // Dragging the first panel onto the second swaps them, reported as "order sport night",
        // and the trash box is visible while the drag is held.
        drag(panels.get(0), panels.get(1), 0, () -> assertEquals(View.VISIBLE, trashBox().getVisibility()), () -> { });
        assertEquals(Arrays.asList("start night", "order sport night"), mSelector.mEvents);
        mSelector.mEvents.clear();

        // After the swap, the view held as panels.get(0) reports sport; dropping it on the trash
        // box reports trash and no order.
        drag(panels.get(0), trashBox(), 0, () -> { }, () -> { });
        assertEquals(Arrays.asList("start sport", "trash sport"), mSelector.mEvents);
    }

    @Test
    public void theDisabledTrashBoxIsNotShownAndTakesNoDrop() {
        // With the trash box disabled it stays INVISIBLE during a drag, and a drop where it sits
        // is handled as a plain reorder.
        mSelector.view().setTrashBoxEnabled(false);
        List<PanelView> panels = panels(mParent);
        drag(panels.get(0), trashBox(), 0, () -> assertEquals(View.INVISIBLE, trashBox().getVisibility()), () -> { });
        assertEquals(Arrays.asList("start night", "order sport night"), mSelector.mEvents);
    }

    @Test
    public void aPanelDroppedOnTheLowEdgeOfALowerRowTakesThatRowAndIsReportedOnce() throws Exception {
        String own = mActivity.getPackageName();
        // A new registration adds vivid, so four panels follow: three modes and get-more.
        AddOnRegistrationHelper.register(mActivity.getContentResolver(), Arrays.asList(
                mode(own, "night").build(), mode(own, "sport").build(), mode(own, "vivid").build()));
        waitFor(() -> panels(mParent).size() == 4);
        List<PanelView> panels = panels(mParent);
        View overlay = find(mParent, CapturingModeCustomizableView.class).get(0);
        // A touch while the drop animation runs cancels it.
        drag(panels.get(0), panels.get(1), panels.get(1).getHeight() / 2f - 4, () -> { }, () -> {
            touch(overlay, MotionEvent.ACTION_DOWN, panels.get(3), 0);
            touch(overlay, MotionEvent.ACTION_CANCEL, panels.get(3), 0);
        });
        // Exactly one order event arrives even though the drop animation was cancelled, and night
        // takes sport's place in the row below it.
        assertEquals(Arrays.asList("start night", "order sport night vivid"), mSelector.mEvents);
    }

    @Test
    public void actionBarShowsTheTabLayoutAndHidesWhenDisabled() {
        // Puts the tab layout into the action bar; getViewFromActionBar then finds views by id
        // inside that layout.
        mSelector.view().setViewToActionBar(R.layout.installed_capturing_mode_selector_actionbar_contents);
        View tab = mSelector.view().getViewFromActionBar(R.id.camera_apps_tab);
        assertEquals("Camera apps",
                ((TextView) mSelector.view().getViewFromActionBar(R.id.camera_apps_text)).getText().toString());
        assertSame(tab, mSelector.view().getViewFromActionBar(R.id.camera_apps_text).getParent());
        assertEquals("Downloadable", ((TextView) mSelector.view()
                .getViewFromActionBar(R.id.downloadable_apps_text)).getText().toString());
        // The tab's grandparent is the action bar container whose visibility the switch controls.
        View actionBar = (View) tab.getParent().getParent();
        assertTrue(actionBar.isShown());
        mSelector.view().setActionBarEnabled(false);
        // Turning the action bar off hides it as GONE, not INVISIBLE.
        assertEquals(View.GONE, actionBar.getVisibility());
    }

    @Test
    public void getMorePanelIsLastAndHandsItsAttributesOn() throws Exception {
        PanelView getMore = panels(mParent).get(2);
        assertTrue(getMore instanceof GetMorePanelView);
        assertEquals(Arrays.asList("Get more modes"), texts(getMore));
        getMore.performClick();
        // A click on get-more hands on GetMorePanelView.MyAttributes, not a mode's attributes.
        assertTrue(mSelector.mSelected.get(0) instanceof GetMorePanelView.MyAttributes);
    }
}
