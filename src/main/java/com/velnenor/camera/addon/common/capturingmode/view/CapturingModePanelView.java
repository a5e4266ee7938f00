/*
 * Renders one capturing-mode panel: an icon loaded asynchronously through an ImageLoader, a title,
 * an optional sub-label and a description. Panels come from MyInflator, which inflates the layout
 * through sFactory and then hands the panel its image loader. onFinishInflate caches the child
 * views, their original layout widths and the icon size. setItem fills the panel from a
 * MyAttributes and starts the icon request, whose result arrives in onLoaded. mLoadingIconUri is
 * the state shared by loadIcon, onLoaded and onDetachedFromWindow, and onLayout moves a visible
 * sub-label below the title.
 */
package com.velnenor.camera.addon.common.capturingmode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.camera.addon.common.CameraLogger2;
import com.velnenor.camera.addon.common.CapturingModeUtil;
import com.velnenor.camera.addon.common.ImageLoader;
import com.velnenor.camera.addon.common.ResourceUtil;
import com.velnenor.cameracommon.R;

/**
 * 
 * Each panel which displayed in the view.
 * 
 */
public class CapturingModePanelView extends PanelView implements ImageLoader.OnLoadImageListener {
    private static final CameraLogger2 sLog = CameraLogger2.create(CapturingModePanelView.class);
    /**
     * Builds a CapturingModePanelView only when the tag name matches this class exactly; returning
     * null for any other name leaves that tag to the inflater's default handling.
     */
    private static LayoutInflater.Factory sFactory = new LayoutInflater.Factory() {
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            View view = null;
            if (CapturingModePanelView.class.getName().equals(name)) {
                view = new CapturingModePanelView(context, attrs);
            }
            return view;
        }
    };

    /**
     * Sub-label text, shown only for entries that CapturingModeUtil.isSociallive accepts; every
     * other entry gets an empty, hidden sub-label.
     */
    private final String mSocialliveSubLabelText;
    private ImageLoader mImageLoader;
    /**
     * Requested icon size, copied from the icon view's layout params in onFinishInflate; it is
     * passed with the URI to both requestLoad and cancel, so the same URI and size pair names a
     * request.
     */
    private Point mIconSize = new Point();
    private TextView mDescriptionLabelView;
    private View mIconLoadingView;
    private Drawable mLoadFailIcon;
    /**
     * URI of the icon request still outstanding; it is null before the first load and again after
     * onLoaded.
     */
    private String mLoadingIconUri;
    /**
     * Widths read once after inflation and used as the base in setExtendWidth, so repeated calls
     * replace the extension instead of adding to it.
     */
    private int mOriginalDescriptionLabelViewWidth;
    private int mOriginalSelectorLabelViewWidth;
    private ImageView mSelectorIconView;
    private TextView mSelectorLabelSubView;
    private int mSelectorLabelSubViewMarginLeft;
    private TextView mSelectorLabelView;

    /**
     * Create the view.
     * 
     * @param context The context.
     * @param attrs The attributes.
     */
    CapturingModePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSocialliveSubLabelText = getContext().getString(R.string.cam_strings_by_bambuser_txt);
        Resources resources = getContext().getResources();
        mLoadFailIcon = resources.getDrawable(
                R.drawable.cam_mode_selector_mode_no_image_icn, null);
    }

    /**
     * Horizontal shift for the sub-label in left-to-right layouts. Example: title right 100,
     * sub-label right 150 and margin 10 give 100 < 160, so the offset is -50 and the right edges
     * line up. Title right 200 gives 200 < 160 false, so the offset is the margin, 10.
     */
    private int getHorizontalOffsetForLTR() {
        int selectorLabelSubViewRight = mSelectorLabelSubView.getRight();
        int selectorLabelSubViewMarginLeft = mSelectorLabelSubViewMarginLeft;
        int offsetX;
        if (mSelectorLabelView.getRight() < selectorLabelSubViewRight
                + selectorLabelSubViewMarginLeft) {
            offsetX = mSelectorLabelView.getRight() - mSelectorLabelSubView.getRight();
        } else {
            offsetX = mSelectorLabelSubViewMarginLeft;
        }
        return offsetX;
    }

    /**
     * Mirror of the left-to-right case using left edges. Example: title left 120, sub-label left
     * 100 and margin 10 give 120 > 90, so the offset is +20 and the left edges line up. Title left
     * 50 gives the negated margin, -10.
     */
    private int getHorizontalOffsetForRTL() {
        int selectorLabelSubViewLeft = mSelectorLabelSubView.getLeft();
        int selectorLabelSubViewMarginLeft = mSelectorLabelSubViewMarginLeft;
        int offsetX;
        if (mSelectorLabelView.getLeft() > selectorLabelSubViewLeft
                - selectorLabelSubViewMarginLeft) {
            offsetX = mSelectorLabelView.getLeft() - mSelectorLabelSubView.getLeft();
        } else {
            offsetX = -mSelectorLabelSubViewMarginLeft;
        }
        return offsetX;
    }

    /**
     * Get a view inflater.
     * 
     * @param context The context.
     * @param imageLoader The image loader.
     * @return Returns the inflater.
     */
    public static Inflator getInflator(Context context, ImageLoader imageLoader) {
        // Each call makes a new inflater, and every panel it inflates receives this same
        // imageLoader.
        return new MyInflator(context, imageLoader);
    }

    private boolean isSociallive(String packageName, String activityName) {
        return CapturingModeUtil.isSociallive(packageName, activityName);
    }

    /**
     * The order matters: the cancel uses the URI still stored from the previous request, so
     * recording the new URI first would cancel the wrong request. The stored URI stays set until
     * onLoaded clears it.
     */
    private void loadIcon(String iconUri) {
        mImageLoader.cancel(mLoadingIconUri, mIconSize);
        mImageLoader.requestLoad(iconUri, mIconSize, this);
        mLoadingIconUri = iconUri;
    }

    /**
     * The vertical shift by the title's bottom edge puts the sub-label below the title. It is a
     * relative offset from the position super.onLayout has just assigned, which is why onLayout
     * calls this only after the superclass pass.
     */
    private void offsetSelectorLabelSubView() {
        mSelectorLabelSubView.offsetTopAndBottom(mSelectorLabelView.getBottom());
        int offsetX;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            offsetX = getHorizontalOffsetForRTL();
        } else {
            offsetX = getHorizontalOffsetForLTR();
        }
        mSelectorLabelSubView.offsetLeftAndRight(offsetX);
    }

    private void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * txt must not be null, since isEmpty is called on it. An empty string sets the sub-label to
     * GONE, so it takes no space and onLayout skips the offset step.
     */
    private void setSubLabel(String txt) {
        if (txt.isEmpty()) {
            mSelectorLabelSubView.setVisibility(View.GONE);
        } else {
            mSelectorLabelSubView.setVisibility(View.VISIBLE);
        }
        mSelectorLabelSubView.setText(txt);
        mSelectorLabelSubView.offsetLeftAndRight(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a panel that was inflated without going through MyInflator and so
        // never received a loader.
        if (mImageLoader != null) {
            mImageLoader.cancel(mLoadingIconUri, mIconSize);
        }
    }

    /**
     * Child views finish inflating before this runs, so every child is present here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelectorIconView = (ImageView) findViewById(R.id.selector_icon);
        // Each id is reset to View.NO_ID after lookup, so later findViewById calls on an enclosing
        // view, such as GetMorePanelView, no longer match these children.
        mSelectorIconView.setId(View.NO_ID);
        mIconLoadingView = findViewById(R.id.selector_icon_loading);
        mIconLoadingView.setId(View.NO_ID);
        mSelectorLabelView = (TextView) findViewById(R.id.selector_label);
        mSelectorLabelView.setId(View.NO_ID);
        mSelectorLabelSubView = (TextView) findViewById(R.id.selector_label_sub);
        mSelectorLabelSubView.setId(View.NO_ID);
        mDescriptionLabelView = (TextView) findViewById(R.id.description_label);
        mDescriptionLabelView.setId(View.NO_ID);

        mOriginalSelectorLabelViewWidth = mSelectorLabelView.getLayoutParams().width;
        mOriginalDescriptionLabelViewWidth = mDescriptionLabelView.getLayoutParams().width;

        // The icon view's declared layout size becomes the size requested from the image loader.
        mIconSize.x = mSelectorIconView.getLayoutParams().width;
        mIconSize.y = mSelectorIconView.getLayoutParams().height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A GONE sub-label is skipped, so entries without a sub-label are never shifted.
        if (mSelectorLabelSubView.getVisibility() == View.VISIBLE) {
            offsetSelectorLabelSubView();
        }
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // A null bitmap is treated as a failed load and shows the fallback icon.
        if (bitmap == null) {
            mSelectorIconView.setImageDrawable(mLoadFailIcon);
        } else {
            mSelectorIconView.setImageBitmap(bitmap);
        }

        // Replaces the loading indicator that setItem showed with the icon, and clears the URI
        // because the request has finished.
        mIconLoadingView.setVisibility(View.INVISIBLE);
        mSelectorIconView.setVisibility(View.VISIBLE);
        mLoadingIconUri = null;
    }

    @Override
    protected void setExtendWidth(int width) {
        // Example: an original title width of 300 and width 40 give a title width of 340 and a
        // sub-label max width of 340; the description gets its own original width plus 40.
        int newWidth = mOriginalSelectorLabelViewWidth + width;
        mSelectorLabelView.getLayoutParams().width = newWidth;
        mSelectorLabelSubView.setMaxWidth(newWidth);

        mDescriptionLabelView.getLayoutParams().width = mOriginalDescriptionLabelViewWidth + width;
    }

    /**
     * attributes must be a MyAttributes; any other PanelAttributes fails the cast. The image
     * loader must already be set, because loadIcon calls it directly.
     */
    @Override
    protected void setItem(PanelAttributes attributes) {
        if (sLog.debug) {
            sLog.d("MyAttributes=" + attributes);
            sLog.d("LayoutDirection" + getLayoutDirection());
        }

        // The loading indicator stays visible and the icon stays hidden until onLoaded swaps them.
        mIconLoadingView.setVisibility(View.VISIBLE);
        mSelectorIconView.setVisibility(View.INVISIBLE);

        MyAttributes myAttributes = (MyAttributes) attributes;

        loadIcon(myAttributes.getIconUri());

        mSelectorLabelView.setText(myAttributes.getTitle());
        mDescriptionLabelView.setText(myAttributes.getDescription());

        if (isSociallive(myAttributes.getPackageName(), myAttributes.getActivityName())) {
            setSubLabel(mSocialliveSubLabelText);
        } else {
            setSubLabel("");
        }
        // The three texts are joined by single spaces, so an empty sub-label leaves two spaces, as
        // in "Title  Desc".
        StringBuilder contentDescription = new StringBuilder()
                .append(mSelectorLabelView.getText()).append(" ")
                .append(mSelectorLabelSubView.getText()).append(" ")
                .append(mDescriptionLabelView.getText());
        setContentDescription(contentDescription.toString());
    }

    /**
     * The attributes of the each panel.
     * 
     */
    public static class MyAttributes implements PanelAttributes {
        /**
         * Immutable once built: only MyAttributesBuilder writes these fields, and only into its
         * own working copy.
         */
        private String mPackageName;
        private String mActivityName;
        private String mModeName;
        private String mIconUri;
        private String mTitle;
        private String mDescription;

        /**
         * Private, so MyAttributesBuilder is the only way to create instances.
         */
        private MyAttributes() {
            // Do nothing.
        }

        /**
         * build uses this copy, so later setter calls on the builder do not change instances it
         * has already returned.
         */
        private MyAttributes(MyAttributes source) {
            mPackageName = source.mPackageName;
            mActivityName = source.mActivityName;
            mModeName = source.mModeName;
            mIconUri = source.mIconUri;
            mTitle = source.mTitle;
            mDescription = source.mDescription;
        }

        /**
         * Only the mode name and package name are compared, and null equals null. Activity name,
         * icon URI, title and description are ignored, so two entries that differ only in title
         * are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (getClass() != obj.getClass()) {
                return false;
            }
            MyAttributes other = (MyAttributes) obj;
            if (mModeName == null) {
                if (other.mModeName != null) {
                    return false;
                }
            } else if (!mModeName.equals(other.mModeName)) {
                return false;
            }
            if (mPackageName == null) {
                if (other.mPackageName != null) {
                    return false;
                }
            } else if (!mPackageName.equals(other.mPackageName)) {
                return false;
            }
            return true;
        }

        public String getActivityName() {
            return mActivityName;
        }

        public String getDescription() {
            return mDescription;
        }

        /**
         * Get the uri of the icon.
         * 
         * @return Returns the uri.
         */
        public String getIconUri() {
            return mIconUri;
        }

        /**
         * Get the mode name.
         * 
         * @return Returns the mode name.
         */
        public String getModeName() {
            return mModeName;
        }

        /**
         * Get the package name.
         * 
         * @return Returns the package name.
         */
        public String getPackageName() {
            return mPackageName;
        }

        /**
         * Get the title.
         * 
         * @return Returns the title.
         */
        public String getTitle() {
            return mTitle;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, with a null field hashing as 0. Example: both
            // fields null give 31 * (31 * 1 + 0) + 0 = 961.
            final int prime = 31;
            int result = 1;
            int hashCode = 0;
            if (mModeName != null) {
                hashCode = mModeName.hashCode();
            }
            result = prime * result + hashCode;
            hashCode = 0;
            if (mPackageName != null) {
                hashCode = mPackageName.hashCode();
            }
            result = prime * result + hashCode;
            return result;
        }

        @Override
        public String toString() {
            return "MyAttributes [mPackageName=" + mPackageName + ", mActivityName=" + mActivityName + ", mModeName=" + mModeName
                    + ", mIconUri=" + mIconUri + ", mTitle=" + mTitle + ", mDescription=" + mDescription + "]";
        }

        /**
         * The builder for building MyAttributes.
         * 
         */
        public static class MyAttributesBuilder {
            /**
             * Mutable working instance that each setter writes into and returns this for chaining.
             */
            MyAttributes mAttributes = new MyAttributes();

            /**
             * Build the instance.
             * 
             * @return Returns the instance.
             */
            public MyAttributes build() {
                return new MyAttributes(mAttributes);
            }

            /**
             * Set the activity name.
             * 
             * @param activityName The activity name.
             * @return Returns this instance.
             */
            public MyAttributesBuilder setActivityName(String activityName) {
                mAttributes.mActivityName = activityName;
                return this;
            }

            /**
             * Set the description.
             * 
             * @param description The description.
             * @return Returns this instance.
             */
            public MyAttributesBuilder setDescription(String description) {
                mAttributes.mDescription = description;
                return this;
            }

            /**
             * Set the uri of the icon.
             * 
             * @param uri The uri of the icon.
             * @return Returns this instance.
             */
            public MyAttributesBuilder setIconUri(String uri) {
                mAttributes.mIconUri = uri;
                return this;
            }

            /**
             * Set the mode name.
             * 
             * @param modeName The mode name.
             * @return Returns this instance.
             */
            public MyAttributesBuilder setModeName(String modeName) {
                mAttributes.mModeName = modeName;
                return this;
            }

            /**
             * Set the package name.
             * 
             * @param packageName The package name.
             * @return Returns this instance.
             */
            public MyAttributesBuilder setPackageName(String packageName) {
                mAttributes.mPackageName = packageName;
                return this;
            }

            /**
             * Set the title.
             * 
             * @param title The title.
             * @return Returns this instance.
             */
            public MyAttributesBuilder setTitle(String title) {
                mAttributes.mTitle = title;
                return this;
            }
        }
    }

    private static class MyInflator implements Inflator {
        private Context mClientApplicationContext;
        private ImageLoader mImageLoader;

        private MyInflator(Context clientApplicationContext, ImageLoader imageLoader) {
            mClientApplicationContext = clientApplicationContext;
            mImageLoader = imageLoader;
        }

        /**
         * Inflates capturing_mode_panel from the com.velnenor.cameracommon resources with
         * sFactory. The cast assumes the layout root is a CapturingModePanelView, and the loader
         * is set before the panel is returned, so setItem can call it.
         */
        @Override
        public PanelView inflate() {
            PanelView panelView = (PanelView) ResourceUtil.getLayout(mClientApplicationContext, "com.velnenor.cameracommon",
                    R.layout.capturing_mode_panel, null, sFactory);
            ((CapturingModePanelView) panelView).setImageLoader(mImageLoader);
            return panelView;
        }
    }

}
