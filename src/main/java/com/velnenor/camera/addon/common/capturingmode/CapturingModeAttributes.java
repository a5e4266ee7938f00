package com.velnenor.camera.addon.common.capturingmode;

/**
 * The attributes of a capturing mode, as an add-on registers them and as the registration store
 * hands them back.
 */
public class CapturingModeAttributes {

    /**
     * The kind of capture that a capturing mode does.
     */
    public enum InternalCaptureType {
        Photo,
    }

    /**
     * Where a capturing mode is shown.
     */
    public enum VisibilityType {
        Normal,
        Oneshot,
        Shortcut,
    }

    private final String mPackageName;
    private final String mActivityName;
    private final String mModeName;
    private final int mSelectorIconId;
    private final int mSelectorLabelId;
    private final int mDescriptionLabelId;
    private final int mShortcutIconId;
    private final int mShortcutLabelId;
    private final InternalCaptureType mCaptureType;
    private final boolean mIsVisibleNormal;
    private final boolean mIsVisibleOneshot;
    private final boolean mHasShortcut;

    /** The row id in the registration store, or null before the mode is stored. */
    Long mId;

    public CapturingModeAttributes(String packageName, String activityName, String modeName,
            int selectorIconId, int selectorLabelId, int descriptionLabelId, int shortcutIconId,
            int shortcutLabelId, InternalCaptureType captureType, boolean isVisibleNormal,
            boolean isVisibleOneshot, boolean hasShortcut) {
        mPackageName = packageName;
        mActivityName = activityName;
        mModeName = modeName;
        mSelectorIconId = selectorIconId;
        mSelectorLabelId = selectorLabelId;
        mDescriptionLabelId = descriptionLabelId;
        mShortcutIconId = shortcutIconId;
        mShortcutLabelId = shortcutLabelId;
        mCaptureType = captureType;
        mIsVisibleNormal = isVisibleNormal;
        mIsVisibleOneshot = isVisibleOneshot;
        mHasShortcut = hasShortcut;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getModeName() {
        return mModeName;
    }

    public int getSelectorIconId() {
        return mSelectorIconId;
    }

    public int getSelectorLabelId() {
        return mSelectorLabelId;
    }

    public int getDescriptionLabelId() {
        return mDescriptionLabelId;
    }

    public int getShortcutIconId() {
        return mShortcutIconId;
    }

    public int getShortcutLabelId() {
        return mShortcutLabelId;
    }

    public InternalCaptureType getCaptureType() {
        return mCaptureType;
    }

    public boolean isVisibleNormal() {
        return mIsVisibleNormal;
    }

    public boolean isVisibleOneshot() {
        return mIsVisibleOneshot;
    }

    /**
     * Returns whether this capturing mode is shown as a shortcut, which it is when it has both a
     * shortcut icon and a shortcut label.
     *
     * @return true if this capturing mode has a shortcut
     */
    public boolean isVisibleShortcut() {
        return mHasShortcut;
    }

    /**
     * Returns the row id of this capturing mode in the registration store.
     *
     * @return the row id, or null before the mode is stored
     */
    public Long getId() {
        return mId;
    }
}
