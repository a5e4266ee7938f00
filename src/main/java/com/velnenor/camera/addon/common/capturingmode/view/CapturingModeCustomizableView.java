/*
 * Root of the capturing-mode selector, which lets a long-pressed panel be dragged to reorder the
 * list or to drop it in a trash box. A long press installed by setOnOrderCustomizeListener()
 * starts a drag: the scroll view supplies a bitmap of the panel, and a floating image view follows
 * the finger through onInterceptTouchEvent() and onTouchEvent(). On release, finishCustomization()
 * either reports a trash drop at once or animates the image back into the list and finalizes when
 * that animation ends. The touch position, the finger-to-image offset and the image center are
 * shared by these steps. The open animation is requested first and started on the next measure
 * pass.
 */
package com.velnenor.camera.addon.common.capturingmode.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeScrollView.OnClickPanelListener;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeScrollView.OnLongClickPanelListener;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView.PanelAttributes;
import com.velnenor.cameracommon.R;

import java.util.List;

/**
 * Root view of Capturing mode newtype selector.
 *
 */
public class CapturingModeCustomizableView extends FrameLayout {
    /** Supportive Log cat. **/
    static final String TAG = CapturingModeCustomizableView.class.getSimpleName();
    /**
     * Floating copy of the dragged panel; created in onFinishInflate() and added last, so it draws
     * above the other children.
     */
    private ImageView mCustomizingImageView;
    /**
     * Drop target. Its selected state records whether the dragged image overlaps it, and
     * finalizeCustomization() reads that state to choose between a trash drop and a reorder.
     */
    private View mTrashBoxView;

    /**
     * Element(s) that should be rearrangeable.
     */
    private CapturingModeScrollView mCapturingModeScrollView;

    /**
     * Action bar view.
     */
    private CapturingModeActionBarView mActionbarView;

    /**
     * Background behind the selector; it is only touched to clear its animation.
     */
    private View mBackgroundView;
    /**
     * Center of the dragged image in this view's coordinates: the last touch point plus
     * mDrawingPositionOffset.
     */
    private final Point mDrawingCenterPosition = new Point();
    /**
     * Distance from the finger to the image center, fixed when a drag starts, so the image keeps
     * its place under the finger instead of jumping to center on it.
     */
    private final Point mDrawingPositionOffset = new Point();
    /**
     * Set by startOpenAnimation() and consumed by the next onMeasure(), so the fade-in runs once
     * per request.
     */
    private boolean mHasRequestedOpenAnimation;
    /**
     * Updated on every intercepted event and on each move during a drag; startCustomization() uses
     * it to compute the offset.
     */
    private final Point mLastTouchPosition = new Point();
    /**
     * Overlay copies of the action bar and background, shown only while a panel is being dragged.
     */
    private CapturingModeActionBarView mOverlayActionbarView;
    private View mOverlayBackgroundView;
    /** Order customize listener. **/
    OnOrderCustomizeListener mOnOrderCustomizeListener;
    /**
     * Reused for the trash box hit rectangle on every move, so no allocation happens during a
     * drag.
     */
    private final Rect mTempRect = new Rect();

    /**
     * Callback interface for reporting order customize result.
     */
    interface OnOrderCustomizeListener {
        /**
         * Receives the dragged item when it is released over a selected trash box; the list is not
         * finalized in that case.
         */
        void onDropToTrashBox(PanelAttributes item);
        /**
         * Receives the list returned by the scroll view's finalizeCustomization() after a drop
         * anywhere else.
         */
        void onFhinishOrderCustomization(List<PanelAttributes> list);
        /**
         * Called on a long press, before the drag itself is started.
         */
        void onStartOrderCustomization(PanelAttributes item);
    }

    /**
     * Constructor.
     *
     * @param context This application's environment
     * @param attrs XML specified attributes.
     */
    CapturingModeCustomizableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHasRequestedOpenAnimation = false;
    }

    /**
     * Clear all (view) animations.
     */
    private void clearAllAnimation() {
        // Runs on every ACTION_DOWN and when closing mid-drag. Cancelling the image animator still
        // delivers the end callback of a pending drop animation, so that drop is finalized before
        // a new gesture starts.
        mOverlayBackgroundView.clearAnimation();
        mOverlayActionbarView.clearAnimation();
        mTrashBoxView.clearAnimation();
        mBackgroundView.clearAnimation();
        mActionbarView.clearAnimation();
        mCustomizingImageView.animate().cancel();
        mCapturingModeScrollView.finishAnimationForcibly();
    }

    /**
     * Exactly one callback is sent, chosen by the trash box's selected state; a missing listener
     * only skips the report.
     */
    private void finalizeCustomization() {
        if (mTrashBoxView.isSelected()) {
            final PanelAttributes item = mCapturingModeScrollView.getCustomizingItem();
            if (mOnOrderCustomizeListener != null) {
                mOnOrderCustomizeListener.onDropToTrashBox(item);
            }
        } else {
            final List<PanelAttributes> list
                    = mCapturingModeScrollView.finalizeCustomization();
            if (mOnOrderCustomizeListener != null) {
                mOnOrderCustomizeListener.onFhinishOrderCustomization(list);
            }
        }
    }

    /**
     * A trash drop is finalized immediately; any other drop first animates the image back and is
     * finalized from the animator's end callback.
     */
    private void finishCustomization() {
        if (mTrashBoxView.isSelected()) {
            finalizeCustomization();
        } else {
            startCustomizationEndAnimation();
        }
    }

    private boolean isCustomizing() {
        return mCapturingModeScrollView.isCustomizing();
    }

    /**
     * A cancelled gesture is treated like a release, so the drag always ends.
     */
    private static boolean isTouchEnd(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            return true;
        }
        return false;
    }

    /**
     * The scroll view can refuse the item, and then nothing changes. For example, a panel at
     * content (40, 300) in a scroll view with top 100 and scrollY 200 lands at y 200. A 120x80
     * bitmap then has its center at (100, 240), and a touch at (90, 250) gives an offset of (10,
     * -10), so the image first appears exactly over the panel.
     */
    private void startCustomization(PanelAttributes item) {
        if (!mCapturingModeScrollView.startCustomization(item)) {
            return;
        }

        mTrashBoxView.setSelected(false);
        final Bitmap bitmap = mCapturingModeScrollView.createCustomizingViewCache();
        if (bitmap != null) {
            final Point position = mCapturingModeScrollView.getCustomizingViewPosition();
            position.y += mCapturingModeScrollView.getTop() - mCapturingModeScrollView.getScrollY();
            mDrawingPositionOffset.x = position.x + (bitmap.getWidth() / 2) - mLastTouchPosition.x;
            mDrawingPositionOffset.y = position.y + (bitmap.getHeight() / 2) - mLastTouchPosition.y;
        } else {
            mDrawingPositionOffset.x = 0;
            mDrawingPositionOffset.y = 0;
        }
        mCustomizingImageView.setImageBitmap(bitmap);
        updateDrawingPosition();
        startCustomizationBeginAnimation();
    }

    /**
     * Fades in the overlays, lifts the image to 105% and fades out the action bar. The overlay
     * action bar stays hidden if it was disabled, because it ignores visibility changes and
     * animations in that state.
     */
    private void startCustomizationBeginAnimation() {
        Animation overlayInAnimation
            = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_fade_in);
        final Animation selectorOutAnimation
                = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_fade_out);
        final Animation trashBoxInAnimation
                = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_trashbox_in);

        mOverlayBackgroundView.setVisibility(View.VISIBLE);
        mOverlayActionbarView.setVisibility(View.VISIBLE);
        mOverlayBackgroundView.startAnimation(overlayInAnimation);
        mOverlayActionbarView.startAnimation(overlayInAnimation);

        mCustomizingImageView.setVisibility(View.VISIBLE);
        mCustomizingImageView.setScaleX(1);
        mCustomizingImageView.setScaleY(1);
        // setListener(null) drops the end listener left by an earlier drop animation; otherwise
        // the end of this lift animation would call finalizeCustomization().
        mCustomizingImageView.animate()
            .setDuration(overlayInAnimation.getDuration())
            .setInterpolator(overlayInAnimation.getInterpolator())
            .setListener(null)
            .scaleX(1.05f)
            .scaleY(1.05f)
            .start();
        mCustomizingImageView.performAccessibilityAction
                (AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

        // A disabled trash box stays invisible for the whole drag, and
        // updateTrashBoxSelectedState() never selects it.
        if (mTrashBoxView.isEnabled()) {
            mTrashBoxView.setVisibility(View.VISIBLE);
            mTrashBoxView.startAnimation(trashBoxInAnimation);
        } else {
            mTrashBoxView.setVisibility(View.INVISIBLE);
        }

        mActionbarView.setVisibility(View.INVISIBLE);
        mActionbarView.startAnimation(selectorOutAnimation);
    }

    /**
     * prefinishCustomization() is called before the position is read, so the image flies to the
     * slot the scroll view now reports for the item. The y value is converted from scroll content
     * to this view, just as in startCustomization().
     */
    private void startCustomizationEndAnimation() {
        mCapturingModeScrollView.prefinishCustomization();
        Point position = mCapturingModeScrollView.getCustomizingViewPosition();
        position.y += mCapturingModeScrollView.getTop() - mCapturingModeScrollView.getScrollY();
        Animation selectorInAnimation
            = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_fade_in);
        final Animation overlayOutAnimation
                = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_fade_out);
        final Animation trashBoxOutAnimation
                = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_trashbox_out);

        mOverlayBackgroundView.setVisibility(View.INVISIBLE);
        mOverlayActionbarView.setVisibility(View.INVISIBLE);
        mOverlayBackgroundView.startAnimation(overlayOutAnimation);
        mOverlayActionbarView.startAnimation(overlayOutAnimation);

        mCustomizingImageView.animate()
            .setDuration(overlayOutAnimation.getDuration())
            .setInterpolator(new DecelerateInterpolator())
            .setListener(new AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel is followed by an end, which finalizes the customization.
                    mCustomizingImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCustomizingImageView.setVisibility(View.INVISIBLE);
                    finalizeCustomization();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            })
            .scaleX(1)
            .scaleY(1)
            .x(position.x)
            .y(position.y)
            .start();

        if (mTrashBoxView.isEnabled()) {
            mTrashBoxView.startAnimation(trashBoxOutAnimation);
        }

        mActionbarView.setVisibility(View.VISIBLE);
        mActionbarView.startAnimation(selectorInAnimation);
    }

    /**
     * Sets the image's top-left corner so that its center sits on mDrawingCenterPosition. Without
     * a drawable, only the center is updated.
     */
    private void updateDrawingPosition() {
        mDrawingCenterPosition.x = mLastTouchPosition.x + mDrawingPositionOffset.x;
        mDrawingCenterPosition.y = mLastTouchPosition.y + mDrawingPositionOffset.y;

        final Drawable drawable = mCustomizingImageView.getDrawable();
        if (drawable != null) {
            final int x = mDrawingCenterPosition.x - (drawable.getIntrinsicWidth() / 2);
            final int y = mDrawingCenterPosition.y - (drawable.getIntrinsicHeight() / 2);
            mCustomizingImageView.setX(x);
            mCustomizingImageView.setY(y);
        }
    }

    /**
     * Treats the image and the trash box as rectangles that overlap when their centers are closer
     * than half their summed sizes on both axes. For example, a 120x80 image and a 100x100 trash
     * box centered at (300, 900) give limits of 110 and 90. An image center at (220, 850) gives
     * distances of 80 and 50, so the box is selected; touching edges do not count.
     */
    private void updateTrashBoxSelectedState() {
        if (!mTrashBoxView.isEnabled()) {
            return;
        }

        final Drawable drawable = mCustomizingImageView.getDrawable();
        if (drawable == null) {
            return;
        }

        mTrashBoxView.getHitRect(mTempRect);
        final int dx = Math.abs(mDrawingCenterPosition.x - mTempRect.centerX());
        final int dy = Math.abs(mDrawingCenterPosition.y - mTempRect.centerY());
        final int ddx = (drawable.getIntrinsicWidth() + mTempRect.width()) / 2;
        final int ddy = (drawable.getIntrinsicHeight() + mTempRect.height()) / 2;

        final boolean isSelected = dx < ddx && dy < ddy;
        // The state is changed, and the box announced, only on a transition, so repeated moves
        // over the box do not repeat the announcement.
        if (isSelected != mTrashBoxView.isSelected()) {
            mTrashBoxView.setSelected(isSelected);
            if (isSelected) {
                mTrashBoxView.announceForAccessibility
                        (mTrashBoxView.getContentDescription());
            }
        }
    }

    /**
     * Goes through the action bar's id cache, because cacheViewId() cleared the ids of the
     * inflated views.
     */
    View getViewFromActionBar(int id) {
        return mActionbarView.findView(id);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child is looked up once and its id is then cleared, so later findViewById() calls
        // on these ids no longer return them.
        mBackgroundView = findViewById(R.id.background);
        mBackgroundView.setId(View.NO_ID);

        mActionbarView = (CapturingModeActionBarView) findViewById(R.id.actionbar);
        mActionbarView.setId(View.NO_ID);

        mCapturingModeScrollView = (CapturingModeScrollView) findViewById(R.id.content);
        mCapturingModeScrollView.setId(View.NO_ID);

        mOverlayBackgroundView = findViewById(R.id.overlay_background);
        mOverlayBackgroundView.setId(View.NO_ID);

        mOverlayActionbarView = (CapturingModeActionBarView) findViewById(R.id.overlay_actionbar);
        mOverlayActionbarView.setId(View.NO_ID);

        mTrashBoxView = findViewById(R.id.modetrash);
        mTrashBoxView.setId(View.NO_ID);

        // Added after the inflated children, so the dragged image draws on top.
        mCustomizingImageView = new ImageView(getContext());
        addView(mCustomizingImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mOverlayBackgroundView.setVisibility(View.INVISIBLE);
        mOverlayActionbarView.setVisibility(View.INVISIBLE);
        mCustomizingImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Records every position before the children see the event, so a long press that starts a drag
     * uses the current finger position. Once a drag is running, every event is intercepted so that
     * the rest of the gesture reaches onTouchEvent().
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        mLastTouchPosition.x = (int) event.getX();
        mLastTouchPosition.y = (int) event.getY();
        updateDrawingPosition();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearAllAnimation();
        }

        if (isCustomizing()) {
            if (isTouchEnd(event)) {
                finishCustomization();
            }
            return true;
        }

        return false;
    }

    /**
     * setX() and setY() store a translation relative to the current left and top, so the image is
     * placed again after each layout to keep its center fixed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateDrawingPosition();
    }

    /**
     * The fade-in is loaded before super.onMeasure() and started after it, on the first measure
     * pass after startOpenAnimation().
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Animation animation = null;
        if (mHasRequestedOpenAnimation) {
            mHasRequestedOpenAnimation = false;
            animation = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.selector_fade_in);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (animation != null) {
            startAnimation(animation);
        }
    }

    /**
     * Outside a drag, events are not consumed. During a drag, only moves are handled, and only
     * when a drawable exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCustomizing()) {
            if (isTouchEnd(event)) {
                finishCustomization();
                return true;
            } else {
                final Drawable drawable = mCustomizingImageView.getDrawable();
                if (drawable != null) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        mLastTouchPosition.x = (int) event.getX();
                        mLastTouchPosition.y = (int) event.getY();
                        updateDrawingPosition();
                        updateTrashBoxSelectedState();
                        // The y value is shifted up by the action bar's height before it is passed
                        // to the scroll view.
                        mCapturingModeScrollView.moveCustomizingViewTo(mDrawingCenterPosition.x,
                                mDrawingCenterPosition.y - mActionbarView.getHeight());
                        invalidate();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Set action bar enabler.
     *
     * @param enabled flag whether action bar should be enabled or not
     */
    void setActionBarEnabled(boolean enabled) {
        // Both bars are changed together. Disabling hides them and makes the drag animations skip
        // them.
        mActionbarView.setEnabled(enabled);
        mOverlayActionbarView.setEnabled(enabled);
    }

    /**
     * Set get more panel view inflator.
     *
     * @param inflator inflator
     */
    void setGetMorePanelViewInflator(PanelView.Inflator inflator) {
        mCapturingModeScrollView.setGetMorePanelViewInflator(inflator);
    }

    /**
     * Set on click panel listener.
     *
     * @param listener listener
     */
    void setOnClickPanelListener(OnClickPanelListener listener) {
        mCapturingModeScrollView.setOnClickPanelListener(listener);
    }

    /**
     * Set on-order-customize listener.
     *
     * @param listener listener
     */
    void setOnOrderCustomizeListener(OnOrderCustomizeListener listener) {
        // A null listener removes the long-click handler, so no drag can start. The handler reads
        // the field when it fires, so the listener current at that moment is used.
        mOnOrderCustomizeListener = listener;
        OnLongClickPanelListener longClickListener;
        if (mOnOrderCustomizeListener == null) {
            longClickListener = null;
        } else {
            longClickListener = new OnLongClickPanelListener() {
                @Override
                public void onClickPanelLong(PanelAttributes item) {
                    mOnOrderCustomizeListener.onStartOrderCustomization(item);
                    startCustomization(item);
                }
            };
        }

        mCapturingModeScrollView.setOnLongClickPanelListener(longClickListener);
    }

    /**
     * Set panel view inflator.
     *
     * @param inflator panel view inflator
     */
    void setPanelViewInflator(PanelView.Inflator inflator) {
        mCapturingModeScrollView.setPanelViewInflator(inflator);
    }

    /**
     * Set item selected state.
     *
     * @param item item to be selected
     */
    void setSelectedItem(PanelAttributes item) {
        mCapturingModeScrollView.setSelectedItem(item);
    }

    /**
     * Set trash box enabler.
     *
     * @param enabled flag whether trash box should be enabled or not
     */
    void setTrashBoxEnabled(boolean enabled) {
        // When disabled, the box is never shown or selected, so every drop is reported as a
        // reorder.
        mTrashBoxView.setEnabled(enabled);
    }

    /**
     * Set view to action bar.
     *
     * @param layoutId view layout id to be set
     */
    void setViewToActionBar(int layoutId) {
        // The old content is removed before inflating. cacheViewId() then clears the new ids, so
        // getViewFromActionBar() is the only way to reach those views.
        mActionbarView.removeAllViews();
        inflate(getContext(), layoutId, mActionbarView);
        mActionbarView.cacheViewId();
    }

    /**
     * Start close animation.
     *
     * @param listener animation listener
     */
    void startCloseAnimation(AnimationListener listener) {
        mHasRequestedOpenAnimation = false;
        // Deselecting first forces the drop-back path, and clearAllAnimation() then cancels that
        // animator. Its cancel and end callbacks hide the image and report the reordered list
        // before the fade-out starts.
        if (isCustomizing()) {
            mTrashBoxView.setSelected(false);
            finishCustomization();
            clearAllAnimation();
        }
        Animation alphaAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(),
                R.anim.selector_fade_out);
        alphaAnimation.setAnimationListener(listener);
        startAnimation(alphaAnimation);
        mCapturingModeScrollView.requestCloseAnimation();
    }

    /**
     * Start open animation.
     */
    void startOpenAnimation() {
        // The fade-in does not start here; it waits for the next onMeasure().
        mHasRequestedOpenAnimation = true;
        mCapturingModeScrollView.requestOpenAnimation();
    }

    /**
     * Update item list.
     *
     * @param itemList updated item list
     */
    void updateItemList(List<? extends PanelAttributes> itemList) {
        mCapturingModeScrollView.updateItemList(itemList);
    }

}
