/*
 * Manages a capturing-mode selector panel for a host app. The constructor first checks the app's
 * identity and its CAMERA_ADDON permission. It then builds a CapturingModeList that reports mode
 * changes back through onChangeModeList, inflates the selector view and adds it to the given
 * parent. Mode records are turned into panel items by convet and pushed to the view, and the
 * current mode is looked up under the app's own package name to mark the selected item. A private
 * Closed/Opened/Released state gates open, close and every view call; release is one-way and nulls
 * every held object, after which the guarded calls do nothing.
 */
package com.velnenor.camera.addon.common.capturingmode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.ViewGroup;

import com.velnenor.camera.addon.common.CameraLogger;
import com.velnenor.camera.addon.common.CapturingModeUtil;
import com.velnenor.camera.addon.common.ImageLoader;
import com.velnenor.camera.addon.common.ResourceUtil;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.InternalCaptureType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeList.OnChangeModeListListener;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelView;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelView.MyAttributes;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelView.MyAttributes.MyAttributesBuilder;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeSelectorView;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeSelectorView.OnOrderCustomizeListener;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModeSelectorView.OnSelectModeAttributesListener;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView.PanelAttributes;

import java.util.ArrayList;
import java.util.List;

public class BaseSelectorController implements OnChangeModeListListener,
                                               OnSelectModeAttributesListener,
                                               OnOrderCustomizeListener  {

    /**
     * Lifecycle of the controller: it starts Closed and moves between Closed and Opened, while
     * Released is final because no method ever leaves it.
     */
    private enum State {
        Closed,
        Opened,
        Released,
    }

    protected static final boolean DEBUG = false;

    protected static final String TAG = BaseSelectorController.class.getSimpleName();

    private CapturingModeSelectorView mCapturingModeSelectorView;

    private Context mContext;

    /**
     * Name of the mode last passed to open; it stays null until the first open and survives close,
     * so a later list change still re-selects it.
     */
    private String mCurrentModeName;

    private ImageLoader mImageLoader;

    private CapturingModeList mCapturingModeList;

    private State mState = State.Closed;

    /**
     * Single-capture-type variant; the panel is always built with the Oneshot visibility type.
     */
    protected BaseSelectorController(
            final Context context,
            final ViewGroup parent,
            final InternalCaptureType captureType) {

        this(context, parent, new InternalCaptureType[] {
                captureType,
        }, VisibilityType.Oneshot);
    }

    /**
     * Offers every InternalCaptureType value, filtered by the given visibility type.
     */
    protected BaseSelectorController(
            final Context context,
            final ViewGroup parent,
            final VisibilityType visibilityType) {
        this(context, parent, InternalCaptureType.values(), visibilityType);
    }

    BaseSelectorController(
            final Context context,
            final ViewGroup parent,
            final InternalCaptureType[] captureType,
            final VisibilityType visibilityType) {
        // Runs before anything is created, so a failed identity or permission check throws without
        // registering modes or touching the parent view.
        checkPermission(context);

        mContext = context;

        mImageLoader = new ImageLoader(context);

        // The list gets this controller as its change listener, so mode changes come back through
        // onChangeModeList.
        mCapturingModeList = new CapturingModeList(
                context,
                captureType,
                visibilityType,
                this);

        CapturingModeUtil.requestRegisterMode(context);

        mCapturingModeSelectorView = CapturingModeSelectorView.inflate(context);
        mCapturingModeSelectorView.setOnSelectModeAttributesListener(this);
        // Panel items are inflated with the shared image loader, which release frees later.
        mCapturingModeSelectorView.setPanelViewInflator(
                CapturingModePanelView.getInflator(getContext(), mImageLoader));

        // Both calls pass their Released guard here because the state is still Closed.
        setOrderCustomizeEnabled(true);
        setActionBarEnabled(true);

        // Added last, after the view is fully configured.
        parent.addView(mCapturingModeSelectorView);
    }

    /**
     * Throws SecurityException unless the package's uid equals the running process uid and the
     * package holds CAMERA_ADDON; a missing package entry is also reported as SecurityException.
     */
    private void checkPermission(final Context context) {
        String pkgName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(pkgName, 0);
            if (info.applicationInfo.uid != android.os.Process.myUid()) {
                throw new SecurityException(
                        "A uid of the current process is different with a uid of" +
                        " this application.");
            }
        } catch (NameNotFoundException e) {
            throw new SecurityException(
                    "A package infomation of this application doesn't exist.");
        }

        int perm = manager.checkPermission("com.velnenor.permission.CAMERA_ADDON", pkgName);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(
                    "This application doesn't have the CAMERA_ADDON permission.");
        }
    }

    protected static void trace(final String s) {
        CameraLogger.d(TAG, s);
    }

    /**
     * Only an Opened controller closes; a call while Closed or Released does nothing, so the close
     * animation never starts twice in a row.
     */
    public void close() {
        if (mState == State.Opened) {
            mState = State.Closed;
            mCapturingModeSelectorView.startCloseAnimation();
        }
    }

    /**
     * Maps a panel item back to its mode record by package and mode name. The cast accepts only
     * MyAttributes items, as built by the other convet; any other PanelAttributes type fails with
     * ClassCastException.
     */
    protected CapturingModeAttributes convet(final PanelAttributes attributes) {
        MyAttributes a = (MyAttributes) attributes;

        String packageName = a.getPackageName();
        String modeName = a.getModeName();

        return mCapturingModeList.getCapturingMode(packageName, modeName);
    }

    /**
     * Builds the panel item for a mode: the icon id becomes a resource URI, and the selector and
     * description labels are read from the mode's own package, with an empty string as fallback. A
     * null mode gives a null item.
     */
    protected PanelAttributes convet(final CapturingModeAttributes attributes) {

        if (null == attributes) {
            return null;
        }

        int id = attributes.getSelectorIconId();
        String iconUri = ResourceUtil.getResourceUri(
                getContext(),
                attributes.getPackageName(),
                id);

        String title = ResourceUtil.getString(
                getContext(),
                attributes.getPackageName(),
                attributes.getSelectorLabelId(),
                "",
                100);

        String description = ResourceUtil.getString(
                getContext(),
                attributes.getPackageName(),
                attributes.getDescriptionLabelId(),
                "",
                500);


        MyAttributesBuilder builder = new MyAttributesBuilder();
        return builder.setPackageName(attributes.getPackageName())
                       .setActivityName(attributes.getActivityName())
                       .setModeName(attributes.getModeName())
                       .setIconUri(iconUri)
                       .setTitle(title)
                       .setDescription(description)
                       .build();
    }

    protected CapturingModeSelectorView getCapturingModeSelectorView() {
        return mCapturingModeSelectorView;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getCurrentModeName() {
        return mCurrentModeName;
    }

    protected ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public boolean isClosed() {
        return mState == State.Closed;
    }

    public boolean isOpened() {
        return mState == State.Opened;
    }

    public boolean isReleased() {
        return mState == State.Released;
    }

    @Override
    public void onChangeModeList(final List<CapturingModeAttributes> list) {
        if (isReleased()) {
            return;
        }

        List<PanelAttributes> attrs = new ArrayList<PanelAttributes>();
        for (CapturingModeAttributes a : list) {
            attrs.add(convet(a));
        }
        mCapturingModeSelectorView.updateItemList(attrs);
        if (null != mCurrentModeName) {
            setCurrentMode(mCapturingModeList.getCapturingMode(mContext.getPackageName(), mCurrentModeName));
        }
    }

    /**
     * These four listener callbacks do nothing in this class; they are public and non-final, so a
     * subclass can override them.
     */
    @Override
    public void onDropToTrashBox(final PanelAttributes attr) {
    }

    @Override
    public void onFhinishOrderCustomization(final List<PanelAttributes> list) {
    }

    @Override
    public void onSelectModeAttributes(final PanelAttributes selected) {
    }

    @Override
    public void onStartOrderCustomization(PanelAttributes attr) {
    }

    /**
     * Only a Closed controller opens, so a Released one ignores the call. The selection is set
     * before the open animation starts and is looked up under the host app's package name; a name
     * missing from the list yields a null record, which convet turns into a null item.
     */
    public void open(final String currentModeName) {
        if (mState == State.Closed) {
            mState = State.Opened;

            mCurrentModeName = currentModeName;

            setCurrentMode(mCapturingModeList.getCapturingMode(mContext.getPackageName(), mCurrentModeName));

            mCapturingModeSelectorView.startOpenAnimation();
        }
    }

    /**
     * The state becomes Released first, so any guarded method or list callback reached during
     * teardown returns early. A second call returns at once instead of touching the nulled fields.
     */
    public void release() {
        if (mState == State.Released) {
            return;
        }

        mState = State.Released;

        mCapturingModeList.release();
        mCapturingModeList = null;

        mCapturingModeSelectorView.release();
        mCapturingModeSelectorView = null;

        mImageLoader.release();
        mImageLoader = null;

        mContext = null;
    }

    protected void setActionBarEnabled(final boolean enabled) {
        if (isReleased()) {
            return;
        }

        mCapturingModeSelectorView.setActionBarEnabled(enabled);
    }

    protected void setCurrentMode(final CapturingModeAttributes attr) {
        if (isReleased()) {
            return;
        }

        mCapturingModeSelectorView.setSelectedItem(convet(attr));
    }

    protected void setOrderCustomizeEnabled(final boolean enabled) {
        if (isReleased()) {
            return;
        }

        // Passing null unregisters this controller from the view's reorder events.
        mCapturingModeSelectorView.setOnOrderCustomizeListener(enabled ? this : null);
    }

    public void setUiOrientation(final int orientation) {
        if (isReleased()) {
            return;
        }

        mCapturingModeSelectorView.setUiOrientation(orientation);
    }

}
