/*
 * A frame layout that draws its children, and lists them for accessibility, in the order of the
 * array given to setOrderedChildren() rather than in child index order. setOrderedChildren() maps
 * each given view to its child index, and getChildDrawingOrder() returns that mapping.
 * addChildrenForAccessibility() walks the same array forward or backward, depending on the
 * direction last set.
 */
package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Custom container of panel items in mode selector.
 *
 */
public class CapturingModePanelContainerView extends FrameLayout {
    static final String TAG = CapturingModePanelContainerView.class.getSimpleName();

    /**
     * REVERS makes the accessibility traversal run from the last ordered child to the first.
     */
    enum AccessibilityDirection {
        NORMAL,
        REVERS
    }

    /**
     * Entry i is the child index to draw at step i. The array is reused when the length matches.
     */
    private int[] mChildrenDrawingOrder = null;
    private AccessibilityDirection mAccessibilityDirection = AccessibilityDirection.NORMAL;
    private View[] mOrderedChildren = null;

    /**
     * Constructor.
     *
     * @param context This application's environment
     */
    public CapturingModePanelContainerView(Context context) {
        super(context);
        // Without this, the framework does not consult getChildDrawingOrder().
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Replaces the default listing without calling super. When no ordered children are set,
     * nothing is added.
     */
    public void addChildrenForAccessibility(ArrayList<View> outChildren) {
        if (mOrderedChildren != null) {
            int count = mOrderedChildren.length;
            switch (mAccessibilityDirection) {
            case NORMAL:
                for (int i = 0; i < count; ++i) {
                    outChildren.add(mOrderedChildren[i]);
                }
                break;

            case REVERS:
                for (int i = count - 1; i >= 0; --i) {
                    outChildren.add(mOrderedChildren[i]);
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Expects setOrderedChildren() to have received every current child, so the array matches
        // childCount.
        if (mChildrenDrawingOrder != null) {
            return mChildrenDrawingOrder[i];
        } else {
            return super.getChildDrawingOrder(childCount, i);
        }
    }

    void setAccessibilityDirection(AccessibilityDirection direction) {
        mAccessibilityDirection = direction;
    }

    /**
     * Set reordered children.
     *
     * @param children reordered children
     */
    void setOrderedChildren(View[] children) {
        // Each element is expected to be a current child. For example, with children A=0, B=1 and
        // C=2, the array [C, A, B] gives the order [2, 0, 1], so C draws first (underneath) and B
        // draws last (on top).
        if (children != null) {
            mOrderedChildren = children;
            int count = children.length;
            if (mChildrenDrawingOrder == null || (mChildrenDrawingOrder.length != count)) {
                mChildrenDrawingOrder = new int[count];
            }
            for (int i = 0; i < count; ++i) {
                mChildrenDrawingOrder[i] = indexOfChild(children[i]);
            }
        } else {
            // A null array restores index-order drawing and leaves no children for accessibility.
            mOrderedChildren = null;
            mChildrenDrawingOrder = null;
        }
    }

}
