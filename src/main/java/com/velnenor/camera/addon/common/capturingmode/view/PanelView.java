package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.velnenor.cameracommon.R;

/**
 * PanelView is the base class for capturing mode and post-view panels.
 * This class sets the panel padding and keeps the background overlay in its current state.
 * Other specific actions are implemented in each sub class.
 */
public class PanelView extends GridLayout {

    private StateListDrawable mBackgroundOverlayDrawable;

    /**
     * Inflator interface for PanelView.
     */
    public interface Inflator {
        /**
         * Inflates the view.
         *
         * @return the inflated panel view
         */
        PanelView inflate();
    }

    /**
     * PanelAttributes interface for PanelView.
     */
    public interface PanelAttributes {
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The background must be a LayerDrawable whose selector_overlay_drawable layer is a
        // StateListDrawable. Otherwise these casts throw, and the press and selection handlers
        // below need the overlay.
        LayerDrawable layerDrawable = (LayerDrawable) getBackground();
        mBackgroundOverlayDrawable = (StateListDrawable) layerDrawable
                .findDrawableByLayerId(R.id.selector_overlay_drawable);

        // getDimension returns pixels as a float, and the cast truncates it. The padding set here
        // replaces any padding given in the layout.
        int verticalPadding = (int) getResources().getDimension(
                R.dimen.capturing_mode_panel_edge_vertical_padding);
        int horizontalPadding = (int) getResources().getDimension(
                R.dimen.capturing_mode_panel_edge_horizontal_padding);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    protected void setExtendWidth(int width) {
    }

    protected void setItem(PanelAttributes panelAttributes) {
    }

    /**
     * Only pressing skips the overlay's transition, so releasing still animates.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Skip the overlay's state transition when pressed.
        if (pressed) {
            mBackgroundOverlayDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Read the old state before super changes it. The overlay jumps only on a real selection
        // change, not when the same value is set again.
        boolean isNeedRefresh = (isSelected() != selected);

        super.setSelected(selected);

        if (isNeedRefresh) {
            mBackgroundOverlayDrawable.jumpToCurrentState();
        }
    }
}
