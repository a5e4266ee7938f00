/*
 * Shows one market-mode entry as a panel row: its title, its developer, an installed mark when the
 * package is on the device, and an icon that loads asynchronously. Instances come from the
 * inflator that getInflator returns. That inflator inflates the panel layout with sFactory and
 * then hands over the image loader. onFinishInflate caches the child views and base sizes, setItem
 * fills them and starts the icon request, and onLoaded swaps the loading view for the result.
 * mLoadingIconUri holds the pending request, so a new item or a detach can cancel it.
 */
package com.velnenor.camera.addon.common.marketmode.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.camera.addon.common.CameraLogger2;
import com.velnenor.camera.addon.common.ImageLoader;
import com.velnenor.camera.addon.common.ResourceUtil;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;
import com.velnenor.camera.addon.common.marketmode.MarketModeAttributes;
import com.velnenor.cameracommon.R;

/**
 * Widget to show the market mode panel.
 *
 */
public class MarketModePanelView extends PanelView implements ImageLoader.OnLoadImageListener {

    private static final CameraLogger2 sLog =
            CameraLogger2.create(MarketModePanelView.class);

    private TextView mDeveloperLabelView;
    private TextView mInstalledView;
    private ImageLoader mImageLoader;
    private ImageView mSelectorIconView;
    private TextView mSelectorLabelView;
    private TextView mSelectorLabelSubView;
    private ViewGroup mContainerView;
    private View mIconLoadingView;
    private String mLoadingIconUri;
    /**
     * Icon request size, copied from the icon's layout params. The same Point goes to both
     * requestLoad and cancel, so the two calls always describe the request with the same size.
     */
    private Point mIconSize = new Point();

    private int mOriginalContainerInstalledViewWidth;
    /**
     * Base widths are captured once, so setExtendWidth adds to the layout width instead of piling
     * up. With a base of 200, a call with 40 gives 240, and a later call with 10 gives 210.
     */
    private int mOriginalContainerViewWidth;
    private int mOriginalSelectorLabelViewWidth;
    private static LayoutInflater.Factory sFactory;
    private Drawable mLoadFailIcon;

    static {
        // Builds this class only for a tag that matches its full class name. Returning null for
        // any other tag lets the inflater create that view in its default way.
        sFactory = new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = null;
                if (MarketModePanelView.class.getName().equals(name)) {
                    view = new MarketModePanelView(context, attrs);
                }
                return view;
            }
        };
    }

    private static class MyInflator implements Inflator {

        private Context mClientApplicationContext;
        private ImageLoader mImageLoader;

        private MyInflator(Context clientApplicationContext, ImageLoader imageLoader) {
            mClientApplicationContext = clientApplicationContext;
            mImageLoader = imageLoader;
        }

        @Override
        public PanelView inflate() {
            // The factory is needed because the constructor is private. The loader is set only
            // after inflation, so mImageLoader is still null while onFinishInflate runs.
            PanelView panelView = (PanelView) ResourceUtil.getLayout(
                    mClientApplicationContext,
                    "com.velnenor.cameracommon",
                    R.layout.market_mode_panel,
                    null,
                    sFactory);
            ((MarketModePanelView) panelView).setImageLoader(mImageLoader);

            return panelView;
        }
    }

    private MarketModePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The failure icon is resolved once per panel and reused by every failed load.
        mLoadFailIcon = getContext().getResources().getDrawable(
                R.drawable.cam_mode_selector_mode_no_image_icn, null);
    }

    public static Inflator getInflator(Context clientApplicationContext, ImageLoader imageLoader) {
        return new MyInflator(clientApplicationContext, imageLoader);
    }

    private void loadIcon(String uri) {
        // Cancels whatever request is still pending for the previous item, then records the new
        // URI so that a later cancel targets this request.
        mImageLoader.cancel(mLoadingIconUri, mIconSize);
        mImageLoader.requestLoad(uri, mIconSize, this);
        mLoadingIconUri = uri;
    }

    private void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loader is null until the inflator sets it, so a panel that was never given one is
        // skipped here.
        if (mImageLoader != null) {
          //cancel the pending icon load task
            mImageLoader.cancel(mLoadingIconUri, mIconSize);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelectorIconView = (ImageView) findViewById(R.id.selector_icon);
        // Each child's id is cleared once its reference is held, so later findViewById calls on
        // any ancestor no longer reach these children through these ids.
        mSelectorIconView.setId(View.NO_ID);
        mIconLoadingView = findViewById(R.id.selector_icon_loading);
        mIconLoadingView.setId(View.NO_ID);
        mSelectorLabelView = (TextView) findViewById(R.id.selector_label);
        mSelectorLabelView.setId(View.NO_ID);
        mSelectorLabelSubView = (TextView) findViewById(R.id.selector_label_sub);
        mSelectorLabelSubView.setId(View.NO_ID);
        mContainerView = (ViewGroup) findViewById(R.id.container);
        mContainerView.setId(View.NO_ID);
        mDeveloperLabelView = (TextView) findViewById(R.id.developer_label);
        mDeveloperLabelView.setId(View.NO_ID);
        mInstalledView = (TextView) findViewById(R.id.installed);
        mInstalledView.setId(View.NO_ID);

        mOriginalSelectorLabelViewWidth = mSelectorLabelView.getLayoutParams().width;
        mOriginalContainerViewWidth = mContainerView.getLayoutParams().width;

        // These are layout-param values, not measured sizes, so they are the dimensions declared
        // for the icon view.
        mIconSize.x = mSelectorIconView.getLayoutParams().width;
        mIconSize.y = mSelectorIconView.getLayoutParams().height;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // A null bitmap means the load failed, and the placeholder icon is shown instead.
        if (bitmap == null) {
            mSelectorIconView.setImageDrawable(mLoadFailIcon);
        } else {
            mSelectorIconView.setImageBitmap(bitmap);
        }
        mIconLoadingView.setVisibility(View.INVISIBLE);
        mSelectorIconView.setVisibility(View.VISIBLE);
        // Clearing the URI stops a later detach or item change from cancelling a load that has
        // already finished.
        mLoadingIconUri = null;
    }

    @Override
    protected void setExtendWidth(int extendWidth) {
        // Only the label and the container grow, each by the same extendWidth on top of its base
        // width.
        mSelectorLabelView.getLayoutParams().width = mOriginalSelectorLabelViewWidth + extendWidth;
        mContainerView.getLayoutParams().width = mOriginalContainerViewWidth + extendWidth;
    }

    @Override
    protected void setItem(PanelAttributes item) {
        if (sLog.debug) {
            sLog.d("MarketModeAttributes=" + item);
            sLog.d("LayoutDirection" + getLayoutDirection());
        }
        // Clears the installed mark first, so a reused panel doesn't keep the mark from a previous
        // item when this package is not installed.
        mInstalledView.setText(null);
        // The item must be a MarketModeAttributes, or this cast throws.
        MarketModeAttributes attributes = (MarketModeAttributes) item;

        PackageManager pm = getContext().getPackageManager();
        try {
            // The mark is set only when the app info exists and has FLAG_INSTALLED. A
            // NameNotFoundException leaves the mark empty.
            ApplicationInfo info = pm.getApplicationInfo(attributes.getPackageName(), 0);
            if ((info != null) && ((info.flags & ApplicationInfo.FLAG_INSTALLED) ==
                    ApplicationInfo.FLAG_INSTALLED)) {
                mInstalledView.setText(R.string.cam_strings_modeselector_addon_installed_txt);
            }
        } catch (NameNotFoundException e) {
        }

        // Until onLoaded runs, the loading view is shown in place of the icon.
        mIconLoadingView.setVisibility(View.VISIBLE);
        mSelectorIconView.setVisibility(View.INVISIBLE);
        mSelectorLabelView.setText(attributes.getTitle());
        mDeveloperLabelView.setText(attributes.getDeveloper());
        // Accessibility reads the title, taken from the label as it was just set.
        setContentDescription(mSelectorLabelView.getText());
        loadIcon(attributes.getIconUri());
    }
}
