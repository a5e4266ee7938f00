package com.velnenor.camera.addon.internal.capturingmode;

/**
 * Describes the attributes of an associated capturing mode in order to provide mode specific
 * information.
 *
 */
public class CapturingModeAttributes {

    /**
     * The constructor is package-private, so instances come only from
     * CapturingModeAttributesBuilder.build. Every getter delegates to the wrapped common object
     * without checking or converting, so values reflect whatever that object holds.
     */
    CapturingModeAttributes(com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes impl) {
        mImpl = impl;
    }

    /**
     * This field is neither final nor private, so code in this package can replace the wrapped
     * object after construction.
     */
    com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes mImpl;

    /**
     * Returns the name of this capturing mode.
     *
     * @return the name of this capturing mode
     */
    public String getModeName() {
        return mImpl.getModeName();
    }

    /**
     * Returns the string resource identifier of the label of this capturing mode.
     *
     * @return the string resource identifier of the label of this capturing mode
     */
    public int getSelectorLabelId() {
        return mImpl.getSelectorLabelId();
    }

    /**
     * Returns the resource identifier of the image of this capturing mode.
     *
     * @return the resource identifier of the image of this capturing mode
     */
    public int getSelectorIconId() {
        return mImpl.getSelectorIconId();
    }

    /**
     * Returns the flag whose value indicates whether this capturing mode is visible or not.
     *
     * @return the flag whose value indicates whether this capturing mode is visible or not
     */
    public boolean isVisibleNormal() {
        return mImpl.isVisibleNormal();
    }

    /**
     * Returns the flag whose value indicates whether this capturing mode is visible or not when it
     * is activated by one-shot operation.
     *
     * @return the flag whose value indicates whether this capturing mode is visible or not when it
     *         is activated by one-shot operation
     */
    public boolean isVisibleOneshot() {
        return mImpl.isVisibleOneshot();
    }

    /**
     * Returns the flag whose value indicates whether this capturing mode is visible or not in
     * shortcut.
     *
     * @return the flag whose value indicates whether this capturing mode is visible or not in
     *         shortcut
     */
    public boolean isVisibleShortcut() {
        return mImpl.isVisibleShortcut();
    }

    /**
     * Returns the resource identifier of the description label of this capturing mode, or zero if
     * description label is not provided.
     *
     * @return the resource identifier of the description label of this capturing mode, or zero if
     *         description label is not provided
     */
    public int getDescriptionLabelId() {
        // The zero value for a missing description comes from the wrapped object. It is returned
        // unchanged here.
        return mImpl.getDescriptionLabelId();
    }

    /**
     * Returns the name of the package to which the activity of this capturing mode belongs.
     *
     * @return the name of the package to which the activity of this capturing mode belongs
     */
    public String getPackageName() {
        return mImpl.getPackageName();
    }

    /**
     * Returns the name of this capturing mode activity.
     *
     * @return the name of this capturing mode activity
     */
    public String getActivityName() {
        return mImpl.getActivityName();
    }

    /**
     * Returns the string resource identifier of the description label of the shortcut of this
     * capturing mode, or zero if the label is not provided.
     *
     * @return the string resource identifier of the description label of the shortcut of this
     *         capturing mode, or zero if the label is not provided
     */
    public int getShortcutLabelId() {
        return mImpl.getShortcutLabelId();
    }

    /**
     * Returns the resource identifier of the image of the shortcut of this capturing mode, or zero
     * if the image is not provided.
     *
     * @return the resource identifier of the image of the shortcut of this capturing mode, or zero
     *         if the image is not provided
     */
    public int getShortcutIconId() {
        return mImpl.getShortcutIconId();
    }

    /**
     * Returns the identifier of this extended attributes.
     *
     * @return the identifier of this extended attributes
     */
    public Long getId() {
        return mImpl.getId();
    }

    /**
     * AddOnRegistrationHelper uses this to hand the common type to CapturingModeCollection, which
     * does not accept this wrapper.
     */
    public com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes getImpl() {
        return mImpl;
    }
}
