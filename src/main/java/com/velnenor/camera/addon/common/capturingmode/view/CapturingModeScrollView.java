/*
 * A ScrollView that lays panels out in a grid inside one container child. It binds views only for
 * the rows around the viewport, and it recycles holders as the view scrolls. setPanelViewInflator
 * measures one sample panel to get the cell size. updateItemList stores the items and requests
 * layout. onMeasure then works out columns and spare width, rebinds panels through updatePanels
 * and starts any requested open or close slide. Panel movement uses per-holder x/y transitions,
 * which dispatchDraw advances each frame. Drag-reordering runs startCustomization, then
 * moveCustomizingViewTo repeatedly, then prefinishCustomization and finalizeCustomization. An
 * optional get-more panel is kept as the last item.
 */
package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.velnenor.camera.addon.common.CameraLogger;
import com.velnenor.camera.addon.common.capturingmode.view.AnimationUtils.TransitionValue;
import com.velnenor.camera.addon.common.capturingmode.view.AnimationUtils.TransitionValues;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelContainerView.AccessibilityDirection;
import com.velnenor.camera.addon.common.capturingmode.view.GetMorePanelView.MyAttributes;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView.Inflator;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView.PanelAttributes;
import com.velnenor.cameracommon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the click and long-click listener for the panel views it creates; the handlers map a
 * clicked view back to its item through the holder list.
 */
public class CapturingModeScrollView extends ScrollView implements View.OnClickListener,
        View.OnLongClickListener {

    private static final String TAG = CapturingModeScrollView.class.getSimpleName();

    private static final int CLOSE_ANIME_DURATION = 200;

    private static final int OPEN_ANIME_DURATION = 200;

    private static final int CUSTOMIZE_ANIME_DURATION = 250;

    /**
     * Divisor of the measured height that gives the vertical slide distance for open and close;
     * for example, a height of 1200 gives an offset of 100.
     */
    private static final int VERTICAL_TRANSITION_ANIME_OFFSET_RATE = 12;

    /**
     * Moves NOT_CUSTOMIZING to CUSTOMIZING in startCustomization, to FINISHING in
     * prefinishCustomization, and back in finalizeCustomization; isCustomizing is true in both of
     * the latter two states.
     */
    private enum CustomizationState {
        NOT_CUSTOMIZING,
        CUSTOMIZING,
        FINISHING
    }

    /**
     * Receives the item of a clicked panel, including the get-more item, because its view also
     * uses this click listener.
     */
    interface OnClickPanelListener {
        void onClickPanel(PanelAttributes attributes);
    }

    /**
     * Receives long clicks only from panels created in updatePanels; the get-more view gets no
     * long-click listener.
     */
    interface OnLongClickPanelListener {
        void onClickPanelLong(PanelAttributes attributes);
    }

    /**
     * Sorts holders by ascending index, so free holders at NO_INDEX (-1) come before bound ones.
     */
    private static final IndexComparator sIndexComparator = new IndexComparator();

    /**
     * Computed in updateContentViewLayout from the width and clamped to at least 1; used as the
     * divisor that turns a list position into a row and column.
     */
    private int mColumns;

    /**
     * Used only to size the container to the full grid height.
     */
    private int mRows;

    /**
     * Display order of the items; when a get-more holder exists, its item is appended as the last
     * entry.
     */
    private final List<PanelAttributes> mItemList = new ArrayList<>();

    /**
     * Pool of holders, both bound to a position and free (NO_INDEX), plus the get-more holder; it
     * is re-sorted by index whenever bindings change.
     */
    private final List<PanelDataHolder> mPanelDataHolderList = new ArrayList<>();

    private final int mTopSpacing;

    /**
     * Reads the same dimen as the vertical spacing, so column and row gaps are equal.
     */
    private final int mHorizontalSpacing;

    private final int mVerticalSpacing;

    /**
     * Measured once in setPanelViewInflator from a sample panel; together with the spacing it
     * defines the grid pitch.
     */
    private int mOriginalPanelWidth;

    private int mOriginalPanelHeight;

    private PanelAttributes mSelectedItem;

    private PanelAttributes mCustomizingItem;

    /**
     * The drag point, treated as a point in the visible viewport: getRowNumberByPoint adds the
     * scroll offset, and AutoScrollTask compares it with the view height.
     */
    private final Point mCustomizingViewPosition;

    /**
     * Spare row width divided evenly among the columns; it widens each panel and is added to the
     * column pitch.
     */
    private int mExtendedTextWidth;

    private Inflator mInflator = null;

    /**
     * Set by updateItemList so the next onMeasure rebinds panels even when the container size did
     * not change.
     */
    private boolean mRequestedUpdatePanels;

    /**
     * Its index is set to the last list slot in updateItemList; the rebinding loop in updatePanels
     * skips it.
     */
    private PanelDataHolder mGetMorePanelDataHolder;

    /**
     * Views in holder order, handed to the container when bindings change; reallocated only when
     * the holder count changes.
     */
    private View[] mOrderedChildren = new View[0];

    private CapturingModePanelContainerView mPanelContainerView;

    /**
     * The request methods set REQUESTED_*; onMeasure turns that into RUNNING_* and sets up the
     * transitions; dispatchDraw or finishAnimationForcibly returns it to NO_ANIMATION.
     */
    static enum AnimationState {
        NO_ANIMATION,
        REQUESTED_OPEN,
        REQUESTED_CLOSE,
        RUNNING_OPEN,
        RUNNING_CLOSE
    }
    AnimationState mAnimationState = AnimationState.NO_ANIMATION;

    private CustomizationState mCustomizationState = CustomizationState.NOT_CUSTOMIZING;

    private OnClickPanelListener mOnClickPanelListener;

    private OnLongClickPanelListener mOnLongClickPanelListener;

    /**
     * Scroll offset at the last ACTION_DOWN; compared after a scroll to choose the accessibility
     * traversal direction.
     */
    private int mScrollStartPosition;

    private static class IndexComparator implements Comparator<PanelDataHolder> {
        @Override
        public int compare(PanelDataHolder left, PanelDataHolder right) {
            // Indices are -1 or list positions, so the subtraction cannot overflow.
            return (left.index - right.index);
        }
    }

    /**
     * Binds one reusable view to one list position; NO_INDEX marks a holder whose view is free for
     * reuse.
     */
    private static class PanelDataHolder {

        public static final int NO_INDEX = -1;

        public int index = NO_INDEX;

        public PanelAttributes item = null;

        public View view = null;

        /**
         * Animated x/y of the view; dispatchDraw copies its current values onto the view every
         * frame.
         */
        public final TransitionPropertys transition;

        private PanelDataHolder() {
            transition = new TransitionPropertys();
        }

        @Override
        public String toString() {
            return "[index=" + index
                    + ", transition=" + transition
                    + ", view={v=" + view.getVisibility() + ", " + view.getX() + " x " + view.getY() + "]";
        }
    }

    private AutoScrollTask mAutoScrollTask;

    private Handler mAutoScrollHandler = new Handler();

    private final Rect mTemp = new Rect();

    /**
     * Groups the x and y TransitionValue objects so that duration, interpolator and finishing
     * apply to both; it defaults to the customization timing with deceleration.
     */
    public static class TransitionPropertys extends TransitionValues {

        private final TransitionValue mX = new TransitionValue();

        private final TransitionValue mY = new TransitionValue();

        TransitionPropertys() {
            setValues(mX, mY);
            setDuration(CUSTOMIZE_ANIME_DURATION);
            setInterpolator(new DecelerateInterpolator());
        }

        /**
         * Sets both coordinates directly; the open and close setup follows with apply so the view
         * jumps there before animating.
         */
        void set(float x, float y) {
            mX.set(x);
            mY.set(y);
        }

        /**
         * Restarts both axes from their current values only when the target changed, so repeated
         * calls with the same target, as updatePanels makes, do not reset progress.
         */
        void updateTarget(float x, float y) {
            if (mX.getTarget() != x || mY.getTarget() != y) {
                mX.setStart(mX.get()).setTarget(x).start();
                mY.setStart(mY.get()).setTarget(y).start();
            }
        }

        void apply(View view) {
            view.setX(mX.get());
            view.setY(mY.get());
        }

        @Override
        public String toString() {
            return "[hasFinished=" + hasFinished() + ": x=" + mX + ", y=" + mY +"]";
        }
    }

    /**
     * While customizing, scrolls 50 px up when the drag point is in the top tenth of the view and
     * 50 px down when it is in the bottom tenth, then reposts itself.
     */
    private class AutoScrollTask implements Runnable {

        ScrollView mScrollView;

        public AutoScrollTask(ScrollView scrollView) {
            mScrollView = scrollView;
        }

        @Override
        public void run() {
            // Example: a height of 1000 gives a threshold of 100; y=60 scrolls by -50, y=950 by
            // +50, and y=500 by 0.
            int scrollThreshold = mScrollView.getHeight() / 10;
            int scrollValue = 0;
            int scrollSpeed = 50;
            if (mCustomizingViewPosition.y < scrollThreshold) {
                scrollValue =  - scrollSpeed;
            } else if (mScrollView.getHeight() - scrollThreshold < mCustomizingViewPosition.y) {
                scrollValue = scrollSpeed;
            }
            // Any actual scroll fires onScrollChanged, which binds panels for rows that newly come
            // into range.
            mScrollView.scrollBy(0, scrollValue);
            // The loop ends only when scheduleAutoScroll sees a state other than CUSTOMIZING, or
            // when onDetachedFromWindow removes the callback.
            scheduleAutoScroll();
        }
    }

    private PanelAccessibilityDelegate mPanelAccessibilityDelegate = new PanelAccessibilityDelegate();

    /**
     * Any accessibility action on a panel resets the traversal direction; while customizing,
     * accessibility focus requests are refused by returning false.
     */
    private class PanelAccessibilityDelegate extends AccessibilityDelegate {
        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            resetAccessibilityDirection();
            if (isCustomizing() && action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                return false;
            }
            return super.performAccessibilityAction(host, action, args);
        }
    }

    /**
     * The container is the single scroll child; its height starts at 0 and is set to the grid
     * height in updateContentViewLayout.
     */
    public CapturingModeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHorizontalSpacing
                = (int) getResources().getDimension(R.dimen.capturing_mode_selector_content_panel_gap);

        mTopSpacing = (int) getResources()
                .getDimension(R.dimen.capturing_mode_selector_content_panel_top_padding);

        mVerticalSpacing
                = (int) getResources().getDimension(R.dimen.capturing_mode_selector_content_panel_gap);

        mCustomizingViewPosition = new Point();

        mPanelContainerView = new CapturingModePanelContainerView(context);
        addView(mPanelContainerView, LayoutParams.MATCH_PARENT, 0);
    }

    /**
     * Called before the close animation so that a pending long press does not fire on a panel that
     * is sliding away.
     */
    private void cancelLongPressDetection() {
        for (PanelDataHolder panel : mPanelDataHolderList) {
            if (panel.view != null) {
                panel.view.cancelLongPress();
            }
        }
    }

    /**
     * Drops all items, holders and views, then re-adds the get-more holder so that it survives a
     * reset.
     */
    private void clear() {
        mItemList.clear();
        mPanelDataHolderList.clear();
        mPanelContainerView.removeAllViews();
        mPanelContainerView.setOrderedChildren(null);
        mSelectedItem = null;
        mOrderedChildren = new View[0];
        setupGetMorePanelIfNeeded();
    }

    /**
     * Matches with equals, returning -1 when the item is absent.
     */
    private int findIndexByItem(Object item) {
        return mItemList.indexOf(item);
    }

    /**
     * Compares references and returns the holder's index, which is NO_INDEX (-1) for a free
     * holder; it also returns -1 when no holder owns the view.
     */
    private int findIndexByView(View view) {
        for (PanelDataHolder panel : mPanelDataHolderList) {
            if (panel.view == view) {
                return panel.index;
            }
        }
        return -1;
    }

    /**
     * Maps the item to its list position and then to the holder at that position; returns null
     * when no holder matches.
     */
    View findViewByItem(Object item) {
        PanelDataHolder holder = findPanelDataHolderByIndex(findIndexByItem(item));
        return (holder != null) ? holder.view : null; 
    }

    private PanelDataHolder findPanelDataHolderByIndex(int index) {
        for (PanelDataHolder panel : mPanelDataHolderList) {
            if (panel.index == index) {
                return panel;
            }
        }
        return null;
    }

    private View getCustomizingView() {
        return findViewByItem(mCustomizingItem);
    }

    /**
     * Whole rows hidden above the viewport times the column count; for example, row height 160,
     * top spacing 20, scrollY 700 and 3 columns give (700-180)/160 = 3 rows, so index 9.
     */
    private int getDisplayedPanelFirstIndex() {
        int hiddenRowsCount = getUndisplayedTopAreaHeight() / getRowHeight();
        return Math.min(mItemList.size() - 1, hiddenRowsCount * mColumns);
    }

    private int getDisplayedPanelLastIndex() {
        int rowHeight = getRowHeight();
        // Rows up to the bottom of the viewport plus one spare row; for example, undisplayed 520,
        // height 1000 and row 160 give (520+1000+160)/160 = 10 rows.
        int displayableRowsCount = (getUndisplayedTopAreaHeight() + getMeasuredHeight() + rowHeight) / rowHeight;
        // Ends at the last column of that row and is capped at the last item; with 3 columns, 10
        // rows gives 32.
        return Math.min(mItemList.size() - 1, displayableRowsCount * mColumns + (mColumns - 1));
    }

    /**
     * Points outside the view give -1; points past the last item clamp to the last index.
     */
    private int getIndexByPoint(Point p) {
        int row = getRowNumberByPoint(p);
        int column = getColumnNumberByPoint(p);
        if(row < 0 || column < 0) {
            return -1;
        }
        int index = row * mColumns + column;
        int maxIndex = mItemList.size() - 1;
        return (maxIndex < index) ? maxIndex : index;
    }

    /**
     * Gives the slot where a list position is drawn during a drag. The dragged item goes to the
     * drop slot, and the items between shift one step toward the vacated slot. For example, with
     * current=2 and drop=5, position 2 maps to 5 and positions 3, 4 and 5 map to 2, 3 and 4. With
     * current=5 and drop=2, positions 2, 3 and 4 map to 3, 4 and 5.
     */
    private int getIndexForCustomization(int index) {
        if(mCustomizationState != CustomizationState.CUSTOMIZING) {
            return index;
        }
        int currentIndex = mItemList.indexOf(mCustomizingItem);
        if (currentIndex == -1) {
            return index;
        }
        int newIndex = getIndexByPoint(mCustomizingViewPosition);
        // A drag point outside the view is treated as the last slot for this preview.
        if (newIndex == -1) {
            newIndex = mItemList.size() - 1;
        }
        if (index == currentIndex) {
            return newIndex;
        } else if (newIndex == currentIndex) {
            return index;
        } else if (newIndex < index && index < currentIndex) {
            return index + 1;
        } else if (index < newIndex && currentIndex < index) {
            return index - 1;
        } else if (newIndex <= index && index < currentIndex) {
            return index + 1;
        } else if (index <= newIndex && currentIndex < index) {
            return index - 1;
        } else {
            return index;
        }
    }

    /**
     * Example: spacing 10, panel width 100 and extended width 6 give a pitch of 116; index 4 with
     * 3 columns is column 1, so x=126.
     */
    private int getPositionX(int index) {
        return mHorizontalSpacing + getColumnWidth() * (index % mColumns);
    }

    /**
     * Gives a content coordinate without scroll, because the container itself scrolls; for
     * example, top 20, panel height 150 and gap 10 put index 4 (row 1) at y=180.
     */
    private int getPositionY(int index) {
        return mTopSpacing + (mOriginalPanelHeight + mVerticalSpacing) * (index / mColumns);
    }

    private int getRowHeight() {
        return mOriginalPanelHeight + mVerticalSpacing;
    }

    /**
     * Converts a viewport point to a row, with boundaries at the middle of each gap. Example: top
     * 20, row 160 and gap 10 make contentY 170 row 0, since it is below 175. contentY 180 is
     * (180-20+5)/160 = row 1.
     */
    private int getRowNumberByPoint(Point p) {
        if (p.y < 0 || getMeasuredHeight() < p.y) {
            return -1;
        }
        int contentPositionY = p.y + getScrollY();
        if (contentPositionY < 0) {
            return -1;
        }
        if (contentPositionY < getRowHeight() - (mVerticalSpacing / 2) + mTopSpacing) {
            return 0;
        } else {
            return (contentPositionY - mTopSpacing + (mVerticalSpacing / 2)) / getRowHeight();
        }
    }

    /**
     * Subtracts one row and the top spacing from the scroll offset, floored at 0, so one extra row
     * above the viewport stays bound.
     */
    private int getUndisplayedTopAreaHeight() {
        int scrollY = getScrollY();
        return Math.max(scrollY - (getRowHeight() + mTopSpacing), 0);
    }

    /**
     * Inflates and configures a view only when the holder has none; a reused view only gets the
     * new item, so it must be a PanelView.
     */
    private View getView(int index, View convertView) {
        PanelView view;
        if (convertView == null) {
            view = mInflator.inflate();
            view.setExtendWidth(mExtendedTextWidth);
            view.setAccessibilityDelegate(mPanelAccessibilityDelegate);
        } else {
            view = (PanelView) convertView;
        }
        view.setItem(mItemList.get(index));
        return view;
    }

    /**
     * Adding half a gap shifts each column boundary to the middle of the gap; for example, gap 10,
     * pitch 116 and x=120 give (5+120)/116 = column 1.
     */
    private int getColumnNumberByPoint(Point p) {
        if (p.x < 0 || getMeasuredWidth() < p.x) {
            return -1;
        }
        return (mHorizontalSpacing / 2 + p.x) / getColumnWidth();
    }

    private int getColumnWidth() {
        return mOriginalPanelWidth + mExtendedTextWidth + mHorizontalSpacing;
    }

    private boolean isAnimating() {
        return mAnimationState == AnimationState.RUNNING_OPEN || mAnimationState == AnimationState.RUNNING_CLOSE;
    }

    boolean isCustomizing() {
        return (mCustomizationState != CustomizationState.NOT_CUSTOMIZING);
    }

    private void resetAccessibilityDirection() {
        mPanelContainerView.setAccessibilityDirection(AccessibilityDirection.NORMAL);
    }

    /**
     * Posts the task every 25 ms while CUSTOMIZING; in any other state it drops the task, which is
     * then not reposted.
     */
    private void scheduleAutoScroll() {
        if (mCustomizationState == CustomizationState.CUSTOMIZING) {
            if (mAutoScrollTask == null) {
                mAutoScrollTask = new AutoScrollTask(this);
            }
            mAutoScrollHandler.postDelayed(mAutoScrollTask, 25L);
        } else {
            mAutoScrollTask = null;
        }
    }

    /**
     * Snaps each holder to its grid slot and accelerates it downward by the offset.
     */
    private void setupCloseAnimation() {
        for (PanelDataHolder panel : mPanelDataHolderList) {
            int index = panel.index;
            int x = getPositionX(index);
            int y = getPositionY(index);
            int offset = getMeasuredHeight() / VERTICAL_TRANSITION_ANIME_OFFSET_RATE;
            panel.transition.setStartDelay(0);
            panel.transition.setDuration(CLOSE_ANIME_DURATION);
            panel.transition.setInterpolator(new AccelerateInterpolator());
            panel.transition.set(x, y);
            panel.transition.apply(panel.view);
            panel.transition.updateTarget(x, y + offset);
        }
    }

    /**
     * Called after clear and when a get-more inflator is set, so the container and the pool hold
     * its view.
     */
    private void setupGetMorePanelIfNeeded() {
        if (mGetMorePanelDataHolder != null) {
            mPanelContainerView.addView(mGetMorePanelDataHolder.view,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mPanelDataHolderList.add(mGetMorePanelDataHolder);
        }
    }

    /**
     * Places each holder one offset below its slot and decelerates it up into place.
     */
    private void setupOpenAnimation() {
        for (PanelDataHolder panel : mPanelDataHolderList) {
            int index = panel.index;
            int x = getPositionX(index);
            int y = getPositionY(index);
            int offset = getMeasuredHeight() / VERTICAL_TRANSITION_ANIME_OFFSET_RATE;
            panel.transition.setStartDelay(0);
            panel.transition.setDuration(OPEN_ANIME_DURATION);
            panel.transition.setInterpolator(new DecelerateInterpolator());
            panel.transition.set(x, y + offset);
            panel.transition.apply(panel.view);
            panel.transition.updateTarget(x, y);
        }
    }

    /**
     * A scroll that moved down switches traversal to REVERS and one that moved up switches it to
     * NORMAL; an unchanged offset leaves it as it is.
     */
    private void updateAccessibilityDirectionForScroll() {
        if (mScrollStartPosition > getScrollY()) {
            mPanelContainerView.setAccessibilityDirection(AccessibilityDirection.NORMAL);
        } else if (mScrollStartPosition < getScrollY()) {
            mPanelContainerView.setAccessibilityDirection(AccessibilityDirection.REVERS);
        }
    }

    /**
     * Example: width 500, spacing 10 and panel 100 give 490/110 = 4 columns. The remainder of
     * 490%110 = 50 is split into 12 px per column. A width narrower than one cell gives 1 column
     * with no extra width.
     */
    private void updateContentViewLayout(int widthMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mColumns = (width - mHorizontalSpacing) / (mOriginalPanelWidth + mHorizontalSpacing);
        mColumns = Math.max(mColumns, 1);
        mRows = (int) Math.ceil(mItemList.size() / (double) mColumns);

        int measuredHeight = mRows * getRowHeight() + mTopSpacing;
        // Sets the container height before super.onMeasure so that the container measures to the
        // whole grid and the view can scroll through it.
        mPanelContainerView.getLayoutParams().height = measuredHeight;

        int extraWidth;
        if ((width - mHorizontalSpacing) < (mOriginalPanelWidth + mHorizontalSpacing)) {
            extraWidth = 0;
        } else {
            extraWidth = (width - mHorizontalSpacing) % (mOriginalPanelWidth + mHorizontalSpacing);
        }
        mExtendedTextWidth = extraWidth / mColumns;
        // Every holder view is cast to PanelView here, including the get-more view.
        for (PanelDataHolder panel : mPanelDataHolderList) {
            PanelView panelView = (PanelView) panel.view;
            panelView.setExtendWidth(mExtendedTextWidth);
        }
    }

    /**
     * Moves panels with animation rather than snapping them.
     */
    private void updatePanels(boolean setNewTarget) {
        updatePanels(setNewTarget, false);
    }

    /**
     * Unbinds holders that are outside the visible range or whose item changed, then binds each
     * visible index to an existing, free or new holder. It then positions and selects the panels
     * and reorders the container's children.
     */
    private void updatePanels(boolean setNewTarget, boolean keepCurrentValue) {
        if (mItemList.isEmpty()) {
            return;
        }
        int firstIndex = getDisplayedPanelFirstIndex();
        int lastIndex = getDisplayedPanelLastIndex();
        for (PanelDataHolder panel : mPanelDataHolderList) {
            if (panel == mGetMorePanelDataHolder) {
                continue;
            }
            if (firstIndex <= panel.index && panel.index <= lastIndex) {
                // Catches a different item now sitting at the same position, for example after
                // updateItemList.
                if(mItemList.get(panel.index).equals(panel.item)) {
                    continue;
                }
            }
            // A freed holder keeps its view for reuse; it is hidden further below unless rebound
            // in the next loop.
            panel.index = PanelDataHolder.NO_INDEX;
        }
        boolean panelOrderChanged = false;
        for (int index = firstIndex; index <= lastIndex; index++) {
            boolean newView = false;
            boolean found = false;
            PanelDataHolder panel = findPanelDataHolderByIndex(index);
            if (panel == null) {
                panel = findPanelDataHolderByIndex(PanelDataHolder.NO_INDEX);
                if (panel == null) {
                    panel = new PanelDataHolder();
                    newView = true;
                }
            }
            // found marks a newly bound holder; it snaps to its slot instead of sliding in from
            // its old place.
            if (panel.index == PanelDataHolder.NO_INDEX) {
                panel.index = index;
                panel.item = mItemList.get(index);
                panel.view = getView(index, panel.view);
                panel.view.setVisibility(View.VISIBLE);
                panelOrderChanged = true;
                found = true;
            }
            // Listeners are attached once, when the holder and its view are created.
            if (newView) {
                mPanelDataHolderList.add(panel);
                mPanelContainerView.addView(panel.view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                panel.view.setOnClickListener(this);
                panel.view.setOnLongClickListener(this);
            }
            // With setNewTarget false, as on scroll or selection, only newly bound panels are
            // placed, so running animations are left alone.
            if (setNewTarget || found) {
                int customizedIndex = getIndexForCustomization(index);
                int x = getPositionX(customizedIndex);
                int y = getPositionY(customizedIndex);
                // keepCurrentValue, passed from onMeasure, snaps every panel so layout changes do
                // not animate.
                if (found || keepCurrentValue) {
                    panel.view.setX(x);
                    panel.view.setY(y);
                    panel.transition.set(x, y);
                }
                panel.transition.updateTarget(x, y);
                if (!panel.transition.hasFinished()) {
                    invalidate();
                }
            }
            // Compares with equals, so the selection survives rebinding to another holder.
            if (panel.item.equals(mSelectedItem)) {
                panel.view.setSelected(true);
            } else {
                panel.view.setSelected(false);
            }
        }
        // The get-more panel is placed at its own last-slot index and is not shifted by the drag
        // preview.
        if (mGetMorePanelDataHolder != null && setNewTarget) {
            int x = getPositionX(mGetMorePanelDataHolder.index);
            int y = getPositionY(mGetMorePanelDataHolder.index);
            if (keepCurrentValue) {
                mGetMorePanelDataHolder.view.setX(x);
                mGetMorePanelDataHolder.view.setY(y);
                mGetMorePanelDataHolder.transition.set(x, y);
            }
            mGetMorePanelDataHolder.transition.updateTarget(x, y);
            if (!mGetMorePanelDataHolder.transition.hasFinished()) {
                invalidate();
            }
        }
        // Sorting happens only when bindings changed; free holders sort first.
        if (panelOrderChanged) {
            Collections.sort(mPanelDataHolderList, sIndexComparator);
        }
        if (mOrderedChildren.length != mPanelDataHolderList.size()) {
            mOrderedChildren = new View[mPanelDataHolderList.size()];
        }
        int index = 0;
        // Hides views whose holders stayed unbound, while still listing them in the order array.
        for (PanelDataHolder panel : mPanelDataHolderList) {
            if (panel.index == PanelDataHolder.NO_INDEX) {
                panel.view.setVisibility(View.INVISIBLE);
            }
            mOrderedChildren[index++] = panel.view;
        }
        // The same array instance is refilled each call, but the container is told only when
        // bindings changed.
        if(panelOrderChanged) {
            mPanelContainerView.setOrderedChildren(mOrderedChildren);
        }
    }

    /**
     * Copies the drawing cache into a separate bitmap so the cache can be disabled and destroyed
     * afterward. Returns null when there is no view, no cache or not enough memory.
     */
    Bitmap createCustomizingViewCache() {
        View customizingView = getCustomizingView();
        Bitmap customizingViewCache = null;
        if (customizingView != null) {
            try {
                customizingView.setDrawingCacheEnabled(true);
                Bitmap drawingCache = customizingView.getDrawingCache();
                if (drawingCache != null) {
                    customizingViewCache = Bitmap.createBitmap(drawingCache);
                }
            } catch (OutOfMemoryError e) {
                CameraLogger.e("Could not create a view cache.");
            } finally {
                customizingView.setDrawingCacheEnabled(false);
                customizingView.destroyDrawingCache();
            }
        }
        return customizingViewCache;
    }

    /**
     * Drives the animations by applying every transition each frame and invalidating while any is
     * unfinished. Once all are done, a running open or close state returns to NO_ANIMATION, while
     * REQUESTED_* states are left for onMeasure.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean needsInvalidate = false;
        for (PanelDataHolder panel : mPanelDataHolderList) {
            if (!panel.transition.hasFinished()) {
                needsInvalidate = true;
            }
            panel.transition.apply(panel.view);
        }
        if (needsInvalidate) {
            invalidate();
        } else {
            if (isAnimating()) {
                mAnimationState = AnimationState.NO_ANIMATION;
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Jumps every transition to its end and applies it at once, ending a running open or close.
     */
    void finishAnimationForcibly() {
        for (PanelDataHolder panel : mPanelDataHolderList) {
            panel.transition.finishForcibly();
            panel.transition.apply(panel.view);
        }
        if (isAnimating()) {
            mAnimationState = AnimationState.NO_ANIMATION;
        }
    }

    /**
     * Second step of ending a drag, valid only in FINISHING, otherwise it returns null. It
     * restores the dragged view and gives it accessibility focus, shows the get-more panel, and
     * returns a copy of the order without the get-more item.
     */
    List<PanelAttributes> finalizeCustomization() {
        if (mCustomizationState == CustomizationState.FINISHING) {
            mCustomizationState = CustomizationState.NOT_CUSTOMIZING;
            View customizingView = getCustomizingView();
            if (customizingView != null) {
                customizingView.setVisibility(View.VISIBLE);
                customizingView.setPressed(false);
                customizingView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
            if (mGetMorePanelDataHolder != null) {
                mGetMorePanelDataHolder.view.setVisibility(View.VISIBLE);
            }
            mCustomizingItem = null;
            List<PanelAttributes> list = new ArrayList<>(mItemList);
            if (mGetMorePanelDataHolder != null) {
                list.remove(mGetMorePanelDataHolder.item);
            }
            return list;
        }
        return null;
    }

    PanelAttributes getCustomizingItem() {
        return mCustomizingItem;
    }

    /**
     * Returns the content coordinates of the dragged item's grid slot, not the drag point, without
     * any scroll adjustment.
     */
    Point getCustomizingViewPosition() {
        Point p = new Point();
        int index = findIndexByItem(mCustomizingItem);
        p.x = getPositionX(index);
        p.y = getPositionY(index);
        return p;
    }

    /**
     * Measures the child at least as tall as the height available to this view, keeping the
     * child's spec mode, so a short grid still fills the viewport.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {

        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int widthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int heightSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);

        if (MeasureSpec.getSize(heightSpec) < MeasureSpec.getSize(parentHeightMeasureSpec)) {
            int mode = MeasureSpec.getMode(heightSpec);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), mode));
        } else {
            child.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Ignored unless CUSTOMIZING; it stores the drag point and animates the others to the preview
     * order. It re-hides the dragged view because updatePanels may rebind it as VISIBLE.
     */
    void moveCustomizingViewTo(int x, int y) {
        if (mCustomizationState != CustomizationState.CUSTOMIZING) {
            return;
        }
        mCustomizingViewPosition.x = x;
        mCustomizingViewPosition.y = y;
        updatePanels(true);
        View view = findViewByItem(mCustomizingItem);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ignores views of free holders, whose index is -1, and positions beyond the list.
     */
    @Override
    public void onClick(View v) {
        int index = findIndexByView(v);
        if (index < 0 || mItemList.size() <= index) {
            return;
        }
        PanelAttributes at = mItemList.get(index);
        if (mOnClickPanelListener != null && at != null) {
            mOnClickPanelListener.onClickPanel(at);
        }
    }

    /**
     * Records the scroll offset at touch-down but leaves interception to ScrollView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mScrollStartPosition = getScrollY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consumes the long click only when a listener is set and the item is non-null.
     */
    @Override
    public boolean onLongClick(View v) {
        int index = findIndexByView(v);
        PanelAttributes at = mItemList.get(index);
        if (mOnLongClickPanelListener != null && at != null) {
            mOnLongClickPanelListener.onClickPanelLong(at);
            return true;
        }
        return false;
    }

    /**
     * Computes the grid before super.onMeasure so the container gets its height. It rebinds when
     * the container size changed or a rebind was requested. If rebinding added views, it measures
     * again so they get sizes. Requested animations start only after the positions are known.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldWidth = mPanelContainerView.getMeasuredWidth();
        int oldHeight = mPanelContainerView.getMeasuredHeight();
        updateContentViewLayout(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = mPanelContainerView.getChildCount();
        boolean requiresUpdatePanels = oldWidth != mPanelContainerView.getMeasuredWidth()
                || oldHeight != mPanelContainerView.getMeasuredHeight();
        if (requiresUpdatePanels || mRequestedUpdatePanels) {
            mRequestedUpdatePanels = false;
            updatePanels(true, true);
        }
        if (mPanelContainerView.getChildCount() != count) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        switch (mAnimationState) {
          case REQUESTED_OPEN:
              mAnimationState = AnimationState.RUNNING_OPEN;
              setupOpenAnimation();
              postInvalidate();
              break;
          case REQUESTED_CLOSE:
              mAnimationState = AnimationState.RUNNING_CLOSE;
              setupCloseAnimation();
              postInvalidate();
              break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending auto-scroll so the task does not run against a detached view.
        mAutoScrollHandler.removeCallbacks(mAutoScrollTask);
    }

    /**
     * Binds panels for rows scrolled into range without retargeting those already placed.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updatePanels(false);
        updateAccessibilityDirectionForScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetAccessibilityDirection();
    }

    /**
     * First step of ending a drag: moves the item in mItemList to the drop slot and puts the
     * get-more item back at the end. It reflows the panels and keeps the dragged view hidden and
     * pressed until finalizeCustomization. A drop outside the view (-1) leaves the order
     * unchanged. The returned list is the live internal list.
     */
    List<PanelAttributes> prefinishCustomization() {
        if (mCustomizationState != CustomizationState.CUSTOMIZING) {
            return null;
        }
        mCustomizationState = CustomizationState.FINISHING;
        int currentIndex = mItemList.indexOf(mCustomizingItem);
        if (currentIndex != -1) {
            int newIndex = getIndexByPoint(mCustomizingViewPosition);
            if (newIndex != currentIndex && newIndex != -1) {
                mItemList.remove(currentIndex);
                mItemList.add(newIndex, mCustomizingItem);
                if (mGetMorePanelDataHolder != null) {
                    mItemList.remove(mGetMorePanelDataHolder.item);
                    mItemList.add(mGetMorePanelDataHolder.item);
                }
            }
        }
        updatePanels(true);
        View customizingView = getCustomizingView();
        if (customizingView != null) {
            customizingView.setVisibility(View.INVISIBLE);
            customizingView.setPressed(true);
        }
        return mItemList;
    }

    /**
     * Ends any customization first; the slide starts at the next measure pass triggered by
     * requestLayout.
     */
    void requestCloseAnimation() {
        if (isCustomizing()) {
            prefinishCustomization();
            finalizeCustomization();
        }
        cancelLongPressDetection();
        mAnimationState = AnimationState.REQUESTED_CLOSE;
        mPanelContainerView.requestLayout();
    }

    void requestOpenAnimation() {
        if (isCustomizing()) {
            prefinishCustomization();
            finalizeCustomization();
        }
        // Scrolls to the top first, so the panels that slide in are those at the start of the
        // grid.
        scrollTo(getScrollX(), 0);
        mAnimationState = AnimationState.REQUESTED_OPEN;
        mPanelContainerView.requestLayout();
    }

    /**
     * The new holder stays at NO_INDEX until updateItemList assigns it the last slot; a null
     * inflator only drops the reference.
     */
    void setGetMorePanelViewInflator(Inflator inflator) {
        if (inflator != null) {
            mGetMorePanelDataHolder = new PanelDataHolder();
            mGetMorePanelDataHolder.view = inflator.inflate();
            mGetMorePanelDataHolder.view.setOnClickListener(this);
            mGetMorePanelDataHolder.item = new MyAttributes();
        } else {
            mGetMorePanelDataHolder = null;
        }
        setupGetMorePanelIfNeeded();
        updatePanels(true);
    }

    void setOnClickPanelListener(OnClickPanelListener listener) {
        this.mOnClickPanelListener = listener;
    }

    void setOnLongClickPanelListener(OnLongClickPanelListener listener) {
        this.mOnLongClickPanelListener = listener;
    }

    /**
     * Clears everything, then measures one sample panel with AT_MOST specs at the largest size a
     * spec can hold, so its natural size becomes the grid cell.
     */
    void setPanelViewInflator(Inflator inflator) {
        clear();
        mInflator = inflator;
        PanelView panelView = mInflator.inflate();
        int widthSpec
                = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE), MeasureSpec.AT_MOST);
        int heightSpec
                = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE), MeasureSpec.AT_MOST);
        panelView.measure(widthSpec, heightSpec);
        mOriginalPanelWidth = panelView.getMeasuredWidth();
        mOriginalPanelHeight = panelView.getMeasuredHeight();

        updatePanels(true);
    }

    /**
     * Refreshes only the selected state and new bindings; panel positions are not retargeted.
     */
    void setSelectedItem(PanelAttributes item) {
        mSelectedItem = item;
        updatePanels(false);
    }

    /**
     * Starts only from NOT_CUSTOMIZING and when the item has a view. It hides that view and takes
     * its center as the first drag point, converting the hit rect by this view's left and top and
     * removing the scroll. It starts auto-scroll and resets transitions to the customization
     * timing that open and close setup replaced. It removes the get-more panel from layout.
     */
    boolean startCustomization(PanelAttributes item) {
        if (mCustomizationState != CustomizationState.NOT_CUSTOMIZING) {
            return false;
        }
        View view = findViewByItem(item);
        if (view == null) {
            CameraLogger.e("Can not start customization.");
            return false;
        }
        mCustomizationState = CustomizationState.CUSTOMIZING;
        mCustomizingItem = item;
        view.setVisibility(View.INVISIBLE);
        view.getHitRect(mTemp);
        mCustomizingViewPosition.x = getLeft() + mTemp.centerX() - getScrollX();
        mCustomizingViewPosition.y = getTop() + mTemp.centerY() - getScrollY();
        scheduleAutoScroll();
        for (PanelDataHolder panel : mPanelDataHolderList) {
            panel.transition.setStartDelay(0);
            panel.transition.setDuration(CUSTOMIZE_ANIME_DURATION);
            panel.transition.setInterpolator(new DecelerateInterpolator());
        }
        if (mGetMorePanelDataHolder != null) {
            mGetMorePanelDataHolder.view.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Copies the list, appends the get-more item and records its index, then leaves rebinding to
     * the next onMeasure.
     */
    void updateItemList(List<? extends PanelAttributes> list) {
        mItemList.clear();
        if (list != null) {
            mItemList.addAll(list);
        }
        if (mGetMorePanelDataHolder != null) {
            mItemList.add(mGetMorePanelDataHolder.item);
            mGetMorePanelDataHolder.index =  mItemList.size() - 1;
        }
        mRequestedUpdatePanels = true;
        mPanelContainerView.requestLayout();
    }
}
