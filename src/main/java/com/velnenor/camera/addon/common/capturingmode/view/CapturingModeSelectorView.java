package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.velnenor.camera.addon.common.CameraLogger;
import com.velnenor.camera.addon.common.ResourceUtil;
import com.velnenor.cameracommon.R;

import java.util.List;

/**
 * The view for selecting the capturing mode.
 * 
 */
public class CapturingModeSelectorView extends FrameLayout {

    /**
     * The interface for listening that a panel is customized.
     * 
     */
    public interface OnOrderCustomizeListener extends CapturingModeCustomizableView.OnOrderCustomizeListener {
        // No method is declared.
    }

    /**
     * The interface for listening that a panel is selected.
     * 
     */
    public interface OnSelectModeAttributesListener {
        /**
         * Is called In selecting mode.
         * 
         * @param attributes The attributes that selected.
         */
        void onSelectModeAttributes(PanelView.PanelAttributes attributes);
    }

    static final String TAG = CapturingModeSelectorView.class.getSimpleName();
    /**
     * Builds only the four custom view classes used by the selector layout and returns null for
     * any other tag. The selector's constructor is private, so this factory is the only way to
     * create it.
     */
    private static LayoutInflater.Factory sFactory = new LayoutInflater.Factory() {
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            View view = null;
            if (CapturingModeSelectorView.class.getName().equals(name)) {
                view = new CapturingModeSelectorView(context, attrs);
            }
            if (CapturingModeScrollView.class.getName().equals(name)) {
                view = new CapturingModeScrollView(context, attrs);
            }
            if (CapturingModeCustomizableView.class.getName().equals(name)) {
                view = new CapturingModeCustomizableView(context, attrs);
            }
            if (CapturingModeActionBarView.class.getName().equals(name)) {
                view = new CapturingModeActionBarView(context, attrs);
            }
            return view;
        }
    };

    private CapturingModeCustomizableView mCapturingModeCustomizableView;
    private FrameLayout mContainerView;
    private OnSelectModeAttributesListener mOnSelectModeAttributesListener;
    private final String mOpeningTextForAccessibility;
    /**
     * UNDEFINED until setUiOrientation is called. onMeasure treats it as landscape UI.
     */
    private int mUiOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Create the view.
     * 
     * @param context The context.
     * @param attrs The attributes.
     */
    private CapturingModeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOpeningTextForAccessibility = context.getString(R.string.cam_strings_accessibility_capturing_mode_txt);
    }

    /**
     * Inflate the view.
     * 
     * @param context The context.
     * @return Returns the view.
     */
    public static CapturingModeSelectorView inflate(Context context) {
        return (CapturingModeSelectorView) ResourceUtil.getLayout(context, "com.velnenor.cameracommon",
                R.layout.capturing_mode_selector, null, sFactory);
    }

    private boolean isPortraitUi() {
        return mUiOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The container is a square of the longer side, so the overlay fits at any rotation. For
     * example, a 1920x1080 parent gives a 1920x1920 container. The overlay takes the parent size
     * unrotated.
     */
    private void setLandscapeUi(int width, int height, boolean hasWindow) {

        int screenSize = Math.max(width, height);

        mContainerView.getLayoutParams().height = screenSize;
        mContainerView.getLayoutParams().width = screenSize;
        mContainerView.requestLayout();

        int overlayWidth = mCapturingModeCustomizableView.getMeasuredWidth();
        int overlayHeight = mCapturingModeCustomizableView.getMeasuredHeight();
        // Layout is requested only when the overlay's size differs, so a matching size does not
        // trigger another pass.
        if (!(overlayWidth == width && overlayHeight == height)) {
            mCapturingModeCustomizableView.getLayoutParams().width = width;
            mCapturingModeCustomizableView.getLayoutParams().height = height;
            mCapturingModeCustomizableView.requestLayout();
        }
        mCapturingModeCustomizableView.setRotation(0);
    }

    /**
     * The overlay gets the swapped size and is turned to stand upright. For example, a 1920x1080
     * parent gives a 1080x1920 overlay rotated 90 or 270 degrees.
     */
    private void setPortraitUi(int width, int height, boolean hasWindow) {
        int screenSize = Math.max(width, height);

        mContainerView.getLayoutParams().height = screenSize;
        mContainerView.getLayoutParams().width = screenSize;
        mContainerView.requestLayout();

        // The overlay is rotated, so its size is the swapped parent size.
        int overlayWidth = mCapturingModeCustomizableView.getMeasuredWidth();
        int overlayHeight = mCapturingModeCustomizableView.getMeasuredHeight();
        if (!(overlayWidth == height && overlayHeight == width)) {
            mCapturingModeCustomizableView.getLayoutParams().width = height;
            mCapturingModeCustomizableView.getLayoutParams().height = width;
            mCapturingModeCustomizableView.requestLayout();
        }
        // hasWindow is true only when the device configuration is portrait, and that case rotates
        // 90 degrees; a landscape configuration rotates 270.
        if (hasWindow) {
            mCapturingModeCustomizableView.setRotation(90);
        } else {
            mCapturingModeCustomizableView.setRotation(270);
        }
    }

    /**
     * Announce the opening text for accessibility.
     */
    public void announceOpeningTextForAccessibility() {
        announceForAccessibility(mOpeningTextForAccessibility);
    }

    /**
     * Only events whose action index is 0 are passed on. Events from other pointers are consumed
     * without dispatch, so extra fingers do not reach the panels.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (ev.getActionIndex() == 0) {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    /**
     * Get the current UI orientation.
     * 
     * @return Return the current UI orientation.
     */
    public int getUiOrientation() {
        return mUiOrientation;
    }

    /**
     * Get the view from the action bar by the id.
     * 
     * @param buttonId The id for specifing.
     * @return Returns the view.
     */
    public View getViewFromActionBar(int buttonId) {
        return mCapturingModeCustomizableView.getViewFromActionBar(buttonId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids are cleared after lookup; the fields are the only handles to these views.
        mContainerView = (FrameLayout) findViewById(R.id.container);
        mContainerView.setId(View.NO_ID);
        mCapturingModeCustomizableView = (CapturingModeCustomizableView) findViewById(R.id.overlay);
        mCapturingModeCustomizableView.setId(View.NO_ID);
    }

    /**
     * Summary of the choices below: UNDEFINED gives landscape UI. With a landscape configuration,
     * the UI orientation is used as given. With a portrait configuration, the two are swapped,
     * because the window itself is already turned.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int parentHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        boolean hasWindow = false;

        if (mUiOrientation == Configuration.ORIENTATION_UNDEFINED) {
            setLandscapeUi(parentWidth, parentHeight, hasWindow);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isPortraitUi()) {
                setPortraitUi(parentWidth, parentHeight, hasWindow);
            } else {
                setLandscapeUi(parentWidth, parentHeight, hasWindow);
            }
        } else {
            if (isPortraitUi()) {
                hasWindow = true;
                setLandscapeUi(parentWidth, parentHeight, hasWindow);
            } else {
                hasWindow = true;
                setPortraitUi(parentWidth, parentHeight, hasWindow);
            }
        }

        // Measured after the children's layout params are changed, so the new sizes apply in this
        // same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();

        // A mismatch is only logged; the measured size is kept.
        if (!(parentWidth == newWidth && parentHeight == newHeight)) {
            StringBuilder messageBuilder = new StringBuilder()
                    .append("Measured size of ModeSelector is not same as estimated size. Measured size:")
                    .append(getMeasuredWidth()).append("x").append(getMeasuredHeight()).append(", ")
                    .append("Estimated size:").append(parentWidth).append("x").append(parentHeight).append(", ")
                    .append("Measure spec:").append(Integer.toHexString(widthMeasureSpec)).append("x")
                    .append(Integer.toHexString(heightMeasureSpec)).append(", ")
                    .append("Parent view class:").append(getParent());
            CameraLogger.w(messageBuilder.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so touches on empty areas do not fall through to views behind the
        // selector.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Release the view and should delete it from the view tree.
     */
    public void release() {
        // The listeners are cleared before detaching, so the overlay no longer holds the wrapper
        // around the caller's listener.
        setOnSelectModeAttributesListener(null);
        setOnOrderCustomizeListener(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Enable or disable the action bar.
     * 
     * @param enabled The enabled if true.
     */
    public void setActionBarEnabled(boolean enabled) {
        mCapturingModeCustomizableView.setActionBarEnabled(enabled);
    }

    /**
     * Set a view inflator for the get more action.
     * 
     * @param inflator The view inflator.
     */
    public void setGetMorePanelViewInflator(PanelView.Inflator inflator) {
        mCapturingModeCustomizableView.setGetMorePanelViewInflator(inflator);
    }

    /**
     * Set a listener for listening that a panel is customized.
     * 
     * @param listener The listener.
     */
    public void setOnOrderCustomizeListener(OnOrderCustomizeListener listener) {
        mCapturingModeCustomizableView.setOnOrderCustomizeListener(listener);
    }

    /**
     * Set a listener for listening that a panel is selected.
     * 
     * @param listener The listener.
     */
    public void setOnSelectModeAttributesListener(
            OnSelectModeAttributesListener listener) {
        mOnSelectModeAttributesListener = listener;
        // A null listener passes null down instead of a wrapper.
        CapturingModeScrollView.OnClickPanelListener newListener = null;
        if (mOnSelectModeAttributesListener != null) {
            newListener = new CapturingModeScrollView.OnClickPanelListener() {

                @Override
                public void onClickPanel(PanelView.PanelAttributes attributes) {
                    mOnSelectModeAttributesListener.onSelectModeAttributes(attributes);
                }

            };
        }
        mCapturingModeCustomizableView.setOnClickPanelListener(newListener);
    }

    /**
     * Set the view inflator for creating.
     * 
     * @param inflator The view inflator.
     */
    public void setPanelViewInflator(PanelView.Inflator inflator) {
        mCapturingModeCustomizableView.setPanelViewInflator(inflator);
    }

    /**
     * Set a panel selected.
     * 
     * @param attributes The attributes of the panel.
     */
    public void setSelectedItem(PanelView.PanelAttributes attributes) {
        mCapturingModeCustomizableView.setSelectedItem(attributes);
    }

    /**
     * Enable or disable the trash box view.
     * 
     * @param enabled The enabled if true.
     */
    public void setTrashBoxEnabled(boolean enabled) {
        mCapturingModeCustomizableView.setTrashBoxEnabled(enabled);
    }

    /**
     * Set the UI orientation.
     * 
     * @param orientation The orientation.
     */
    public void setUiOrientation(int orientation) {
        // Layout is requested only on a real change; the next onMeasure picks up the new
        // orientation.
        if (mUiOrientation != orientation) {
            mUiOrientation = orientation;
            requestLayout();
        }
    }

    /**
     * Set the view to the action bar by the id.
     * 
     * @param layoutId The id of the layout to set.
     */
    public void setViewToActionBar(int layoutId) {
        mCapturingModeCustomizableView.setViewToActionBar(layoutId);
    }

    /**
     * Start the close animation and hide this view when it ends.
     */
    public void startCloseAnimation() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden with GONE only when the close animation ends, so the animation stays
                // visible while it runs.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing.
            }
        };
        mCapturingModeCustomizableView.startCloseAnimation(listener);
    }

    /**
     * Show this view and start the open animation.
     */
    public void startOpenAnimation() {
        // Made visible before the animation starts, so the animation can be seen.
        setVisibility(VISIBLE);
        mCapturingModeCustomizableView.startOpenAnimation();
    }

    /**
     * Update the views with the list.
     * 
     * @param list The list.
     */
    public void updateItemList(List<? extends PanelView.PanelAttributes> list) {
        mCapturingModeCustomizableView.updateItemList(list);
    }
}
