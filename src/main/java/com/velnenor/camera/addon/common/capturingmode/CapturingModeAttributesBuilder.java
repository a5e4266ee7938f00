/*
 * Collects the fields of a capturing mode through chained setters and turns them into a
 * CapturingModeAttributes in buildInternal, which validates first. The package, activity and mode
 * names must be set and match the allowed characters, and the mode name is also limited in length.
 * The selector icon, selector label and description label ids are required, while the shortcut ids
 * are optional. Any failure is rethrown with a dump of all fields appended.
 */
package com.velnenor.camera.addon.common.capturingmode;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.InternalCaptureType;

public class CapturingModeAttributesBuilder {
    /**
     * Digits, ASCII letters, underscore, period and space only; a name like my-mode fails because
     * of the hyphen.
     */
    private static final String ALLOWED_CHARACTERS_REGEXP = "[0-9a-zA-Z_. ]*";
    /**
     * Marks an id that has not been set; the constructor starts every resource id at this value.
     */
    public static final int INVALID_ID = -1;
    private static final String LOG_MESSAGE 
            = "Please ensure that this name only contains characters of [0-9], [a-z], [A-Z], whitespace, period, underscore";
    /**
     * A 100-character mode name passes, while 101 characters fail.
     */
    private static final int MODE_NAME_LENGTH_LIMIT = 100;
    private String mActivityName;
    private InternalCaptureType mCaptureType;
    private int mDescriptionLabelId;
    private boolean mIsVisibleOneshot;
    private boolean mIsVisibleNormal;
    private String mModeName;
    private String mPackageName = null;
    private int mSelectorIconId;
    private int mSelectorLabelId;
    private int mShortcutIconId;
    private int mShortcutLabelId;

    /**
     * The capture type and both visibility flags keep these defaults (Photo, shown in normal but
     * not in oneshot) when their setters are not called.
     */
    public CapturingModeAttributesBuilder() {
        mActivityName = null;
        mModeName = null;
        mSelectorIconId = INVALID_ID;
        mSelectorLabelId = INVALID_ID;
        mDescriptionLabelId = INVALID_ID;
        mShortcutIconId = INVALID_ID;
        mShortcutLabelId = INVALID_ID;
        mCaptureType = InternalCaptureType.Photo;
        mIsVisibleNormal = true;
        mIsVisibleOneshot = false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: package name, activity name, mode
     * name (presence, then length, then characters), then the three required ids. Shortcut ids and
     * capture type are not checked.
     */
    private void checkState() throws IllegalStateException {
        if (mPackageName == null) {
            throw new IllegalStateException("Package name has not been set.");
        }

        if (!mPackageName.matches(ALLOWED_CHARACTERS_REGEXP)) {
            throw new IllegalStateException("Package name contains unallowed characters. " + LOG_MESSAGE);
        }

        if (mActivityName == null) {
            throw new IllegalStateException("Activity name has not been set.");
        }

        if (!mActivityName.matches(ALLOWED_CHARACTERS_REGEXP)) {
            throw new IllegalStateException("Activity name contains unallowed characters. " + LOG_MESSAGE);
        }

        if (mModeName == null) {
            throw new IllegalStateException("Mode name has not been set.");
        }

        if (mModeName.length() > MODE_NAME_LENGTH_LIMIT) {
            throw new IllegalStateException("Mode name has more than " + MODE_NAME_LENGTH_LIMIT + " characters.");
        }

        if (!mModeName.matches(ALLOWED_CHARACTERS_REGEXP)) {
            throw new IllegalStateException("Mode name contains unallowed characters. " + LOG_MESSAGE);
        }

        if (mSelectorIconId == INVALID_ID) {
            throw new IllegalStateException("Selector icon id has not been set.");
        }

        if (mSelectorLabelId == INVALID_ID) {
            throw new IllegalStateException("Selector label id has not been set.");
        }

        if (mDescriptionLabelId == INVALID_ID) {
            throw new IllegalStateException("Description label id has not been set.");
        }
    }

    /**
     * Used only in error messages, so a failing build shows every field, with unset ids appearing
     * as -1.
     */
    private String getState() {
        return "PackageName="+mPackageName + ", ActivityName=" + mActivityName + ", ModeName=" + mModeName + 
                ", SelectorIconId=" + mSelectorIconId + ", SelectorLabelId=" + mSelectorLabelId + 
                ", DescriptionLabelId=" + mDescriptionLabelId + ", ShortcutIconId=" + mShortcutIconId + 
                ", ShortcutLabelId=" + mShortcutLabelId;
    }

    /**
     * Setters store values as given and return this for chaining; nothing is validated until
     * buildInternal.
     */
    public CapturingModeAttributesBuilder activityName(final String activityName) {
        mActivityName = activityName;
        return this;
    }

    /**
     * The caught exception is replaced by one whose message has the field dump appended in
     * brackets, e.g. "Mode name has not been set. [PackageName=..., ...]".
     */
    public CapturingModeAttributes buildInternal() {
        try {
            checkState();
        } catch (IllegalStateException e) {
            throw new IllegalStateException(e.getMessage() + " [" + getState() + "]");
        }
        // A shortcut counts only when both ids are set. With just the icon id set this is false,
        // though both raw ids are still passed on.
        final boolean hasShortcut = (mShortcutIconId != INVALID_ID) && (mShortcutLabelId != INVALID_ID);
        return new CapturingModeAttributes(mPackageName, mActivityName, mModeName, mSelectorIconId, 
                mSelectorLabelId, mDescriptionLabelId, mShortcutIconId, mShortcutLabelId, mCaptureType, 
                mIsVisibleNormal, mIsVisibleOneshot, hasShortcut);
    }

    public CapturingModeAttributesBuilder descriptionLabelId(final int descriptionLabelId) {
        mDescriptionLabelId = descriptionLabelId;
        return this;
    }

    public CapturingModeAttributesBuilder internalCaptureType(final InternalCaptureType captureType) {
        mCaptureType = captureType;
        return this;
    }

    public CapturingModeAttributesBuilder isVisibleNormal(final boolean isVisibleNormal) {
        mIsVisibleNormal = isVisibleNormal;
        return this;
    }

    public CapturingModeAttributesBuilder isVisibleOneshot(final boolean isVisibleOneshot) {
        mIsVisibleOneshot = isVisibleOneshot;
        return this;
    }

    public CapturingModeAttributesBuilder modeName(final String modeName) {
        mModeName = modeName;
        return this;
    }

    public CapturingModeAttributesBuilder packageName(final String pkgName) {
        mPackageName = pkgName;
        return this;
    }

    public CapturingModeAttributesBuilder selectorIconId(final int iconId) {
        mSelectorIconId = iconId;
        return this;
    }

    public CapturingModeAttributesBuilder selectorLabelId(final int labelId) {
        mSelectorLabelId = labelId;
        return this;
    }

    public CapturingModeAttributesBuilder shortcutIconId(final int iconId) {
        mShortcutIconId = iconId;
        return this;
    }

    public CapturingModeAttributesBuilder shortcutLabelId(final int labelId) {
        mShortcutLabelId = labelId;
        return this;
    }
}
