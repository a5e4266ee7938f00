/*
 * Keeps its own id-to-view map for the layout inflated into it, since cacheViewId() records each
 * descendant's id and then clears that id, so callers find those views through findView() instead
 * of findViewById(). It also ties visibility and animation to the enabled state: disabling hides
 * the bar, and while disabled, later visibility changes and animations are ignored.
 */
package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * ActionBarView in Capturing Mode Selecter.
 */
public class CapturingModeActionBarView extends FrameLayout {
    private Map<Integer, View> mViewIdCache = new HashMap<Integer, View>();

    /**
     * Constructor.
     *
     * @param context This application's environment
     * @param attrs XML specified attributes.
     */
    public CapturingModeActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks the hierarchy depth-first, caching each child before descending into it; with
     * duplicate ids, the last view visited wins the map entry.
     */
    private void cacheChildViewId(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            cacheViewId(child);
            if (child instanceof ViewGroup) {
                cacheChildViewId((ViewGroup) child);
            }
        }
    }

    /**
     * Views without an id are skipped. Clearing the id after caching means findViewById() on any
     * ancestor no longer returns this view.
     */
    private void cacheViewId(View view) {
        int viewId = view.getId();
        if (viewId != View.NO_ID) {
            mViewIdCache.put(viewId, view);
            view.setId(View.NO_ID);
        }
    }

    void cacheViewId() {
        cacheChildViewId(this);
    }

    /**
     * Find a view by the specified view id.
     *
     * @param viewId view id.
     * @return The found view (or null if view not found)
     */
    public View findView(int viewId) {
        return mViewIdCache.get(viewId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Runs before super.setEnabled(), while isEnabled() is still true, so the GONE request
        // passes the guard in setVisibility().
        if (!enabled) {
            setVisibility(View.GONE);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        // Skipping the call while disabled keeps a disabled bar hidden even when the selector
        // shows its action bars during a drag.
        if (isEnabled()) {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void startAnimation(Animation animation) {
        if (isEnabled()) {
            super.startAnimation(animation);
        }
    }

}
