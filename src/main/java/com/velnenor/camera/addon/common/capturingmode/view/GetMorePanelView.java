/*
 * Displays a "get more" panel made of an icon, a label and an embedded CapturingModePanelView.
 * GetMorePanelViewInflator inflates getmore_panel through a factory that can construct both this
 * class and the embedded panel. onFinishInflate caches the children, strips the embedded panel's
 * background and padding, and moves the icon down by a computed top padding. Width extension is
 * forwarded to the embedded panel, and setItem ignores its attributes.
 */
package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.camera.addon.common.ResourceUtil;
import com.velnenor.camera.addon.common.font.SstFontUtil;
import com.velnenor.cameracommon.R;

/**
 * The view for getting more modes.
 * 
 */
public class GetMorePanelView extends PanelView {

    /**
     * The attributes of the panel.
     * 
     */
    public static class MyAttributes implements PanelAttributes {
        // No implement.
    }

    /**
     * Being in the same package lets this factory call CapturingModePanelView's package-private
     * constructor; names that match neither class return null and are left to the inflater.
     */
    private static class GetMorePanelViewFactory implements LayoutInflater.Factory {
        @Override
        public View onCreateView(String name, Context context, AttributeSet attributeSet) {
            View view = null;
            if (GetMorePanelView.class.getName().equals(name)) {
                view = new GetMorePanelView(context, attributeSet);
            }
            if (CapturingModePanelView.class.getName().equals(name)) {
                view = new CapturingModePanelView(context, attributeSet);
            }
            return view;
        }
    }

    private static class GetMorePanelViewInflator implements Inflator {
        private Context mClientApplicationContext;

        private GetMorePanelViewInflator(Context clientApplicationContext) {
            mClientApplicationContext = clientApplicationContext;
        }

        @Override
        public PanelView inflate() {
            // The cast assumes the root of getmore_panel is a GetMorePanelView.
            return (PanelView) ResourceUtil.getLayout(mClientApplicationContext, "com.velnenor.cameracommon",
                    R.layout.getmore_panel, null, sFactory);
        }
    }

    private static LayoutInflater.Factory sFactory = new GetMorePanelViewFactory();
    private CapturingModePanelView mCapturingModePanelView;
    private ImageView mGetmoreIconView;
    private TextView mGetmoreLabelView;

    /**
     * Create the view.
     * 
     * @param context The context.
     * @param attrs The attributes.
     */
    private GetMorePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get the inflator for inflating this view.
     * 
     * @param clientApplicationContext Application context which has the resources.
     * @return Returns the inflator.
     */
    public static Inflator getInflator(Context clientApplicationContext) {
        return new GetMorePanelViewInflator(clientApplicationContext);
    }

    @Override
    protected void onFinishInflate() {
        // This panel's own top padding, read before the superclass call and used below in the icon
        // padding formula.
        int yOffset = this.getPaddingTop();
        super.onFinishInflate();
        mGetmoreIconView = (ImageView) findViewById(R.id.getmore_icon);
        mGetmoreIconView.setId(View.NO_ID);
        mGetmoreLabelView = (TextView) findViewById(R.id.getmore_label);
        mGetmoreLabelView.setId(View.NO_ID);
        SstFontUtil.setSstFontToTextView(mGetmoreLabelView, SstFontUtil.SstFontType.ROMAN);
        mCapturingModePanelView = (CapturingModePanelView) findViewById(R.id.capturing_mode_panel);
        mCapturingModePanelView.setId(View.NO_ID);
        // Removing the background and padding lets the embedded panel draw flush inside this
        // panel.
        mCapturingModePanelView.setBackground(null);
        mCapturingModePanelView.setPadding(0, 0, 0, 0);

        // getDimension returns a float, and the int casts drop the fraction.
        int accessoryHeight = (int) getResources().getDimension(R.dimen.capturing_mode_getmore_panel_icon_padding_top);
        int panelViewPadding = (int) getResources().getDimension(R.dimen.capturing_mode_panel_edge_vertical_padding);

        int left = mGetmoreIconView.getPaddingLeft();
        // Example: icon top padding 4, accessoryHeight 20, panelViewPadding 12 and yOffset 8 give
        // 4 + (20 - (12 - 8)) = 20.
        int top = mGetmoreIconView.getPaddingTop() + (accessoryHeight - (panelViewPadding - yOffset));
        int right = mGetmoreIconView.getPaddingRight();
        int bottom = mGetmoreIconView.getPaddingBottom();
        mGetmoreIconView.setPadding(left, top, right, bottom);
    }

    @Override
    protected void setExtendWidth(int extendWidth) {
        // Only the embedded panel widens; the icon and label keep their sizes.
        mCapturingModePanelView.setExtendWidth(extendWidth);
    }

    @Override
    protected void setItem(PanelAttributes attribute) {
        // Do nothing.
    }

}
