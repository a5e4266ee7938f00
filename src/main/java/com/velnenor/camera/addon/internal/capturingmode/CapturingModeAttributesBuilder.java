package com.velnenor.camera.addon.internal.capturingmode;

/**
 * Builds an instance of {@code CapturingModeAttributes}.
 *
 */
public class CapturingModeAttributesBuilder {

    /**
     * This class checks no mandatory field and applies no default itself. Every setter forwards
     * its value unchanged to this common builder and returns this builder for chaining.
     */
    com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributesBuilder mImpl =
            new com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributesBuilder();

    /**
     * Sets the name of the capturing mode.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>The name must be unique and non-null.</dd>
     * </dl>
     *
     * @param modeName the name of the capturing mode
     * @return An instance of this builder
     * @see CapturingModeAttributes#getModeName()
     */
    public CapturingModeAttributesBuilder modeName(String modeName) {
        mImpl.modeName(modeName);
        return this;
    }

    /**
     * Sets the identifier of the label resource of this capturing mode.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>The label resource id must not 0 (required).</dd>
     * </dl>
     *
     * @param selectorLabelId the identifier of the label resource of this capturing mode
     * @return An instance of this builder
     * @see CapturingModeAttributes#getSelectorLabelId()
     */
    public CapturingModeAttributesBuilder selectorLabelId(int selectorLabelId) {
        // A zero id is forwarded like any other value. The rule that it must not be 0 is not
        // enforced here.
        mImpl.selectorLabelId(selectorLabelId);
        return this;
    }

    /**
     * Sets the identifier of the label resource of the description of this capturing mode.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>Not necessary.</dd>
     * </dl>
     * @param descriptionLabelId the identifier of the label resource of the description of this
     *                           capturing mode
     * @return An instance of this builder
     * @see CapturingModeAttributes#getDescriptionLabelId()
     */
    public CapturingModeAttributesBuilder descriptionLabelId(int descriptionLabelId) {
        mImpl.descriptionLabelId(descriptionLabelId);
        return this;
    }

    /**
     * Sets the identifier of the icon image resource of this capturing mode.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>The icon image resource id must not 0 (required).</dd>
     * </dl>
     *
     * @param selectorIconId the identifier of the icon image resource of this capturing mode
     * @return An instance of this builder
     * @see CapturingModeAttributes#getSelectorIconId()
     */
    public CapturingModeAttributesBuilder selectorIconId(int selectorIconId) {
        mImpl.selectorIconId(selectorIconId);
        return this;
    }

    /**
     * Sets whether this capturing mode is visible in the capturing mode selector or not.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>Not necessary.</dd>
     * <dt>Optional</dt>
     * <dd>Default value is {@code false}.</dd>
     * </dl>
     *
     * @param isVisibleNormal {@code true} if this capturing mode is visible in the capturing mode
     *            selector, otherwise {@code false}
     * @return An instance of this builder
     * @see CapturingModeAttributes#isVisibleNormal()
     */
    public CapturingModeAttributesBuilder isVisibleNormal(boolean isVisibleNormal) {
        // There is no setter here for the shortcut visibility that
        // CapturingModeAttributes.isVisibleShortcut reports. Its value is whatever the common
        // builder holds.
        mImpl.isVisibleNormal(isVisibleNormal);
        return this;
    }

    /**
     * Sets whether or not this capturing mode is visible in the option selector.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>Not necessary.</dd>
     * <dt>Optional</dt>
     * <dd>Default value is {@code false}.</dd>
     * </dl>
     *
     * @param isVisibleOneshot {@code true} if this capturing mode is visible in the option
     *            selector, otherwise {@code false}
     * @return An instance of this builder
     * @see CapturingModeAttributes#isVisibleOneshot()
     */
    public CapturingModeAttributesBuilder isVisibleOneshot(boolean isVisibleOneshot) {
        mImpl.isVisibleOneshot(isVisibleOneshot);
        return this;
    }

    /**
     * Sets the name of the package to which the activity of this capturing mode belongs.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>The package name must be unique and non-null.</dd>
     * </dl>
     *
     * @param packageName the name of the package to which the activity of this capturing mode
     *            belongs
     * @return An instance of this builder
     * @see CapturingModeAttributes#getPackageName()
     */
    public CapturingModeAttributesBuilder packageName(String packageName) {
        mImpl.packageName(packageName);
        return this;
    }

    /**
     * Sets the name of the activity of this capturing mode.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>The activity name must be unique and non-null.</dd>
     * </dl>
     *
     * @param activityName the name of the activity of this capturing mode
     * @return An instance of this builder
     * @see CapturingModeAttributes#getActivityName()
     */
    public CapturingModeAttributesBuilder activityName(String activityName) {
        mImpl.activityName(activityName);
        return this;
    }

    /**
     * Sets the identifier of the label resource of this capturing mode's shortcut.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>Not necessary.</dd>
     * <dt>Optional</dt>
     * <dd>If not specified, the same label as the capturing mode's label resource {@code selectorLabelId} is used.</dd>
     * </dl>
     *
     * @param shortcutLabelId the identifier of the label resource of this capturing mode's shortcut
     * @return An instance of this builder
     */
    public CapturingModeAttributesBuilder shortcutLabelId(int shortcutLabelId) {
        // The fallback to selectorLabelId described above is not applied in this class. The value,
        // including zero, goes straight to the common builder.
        mImpl.shortcutLabelId(shortcutLabelId);
        return this;
    }

    /**
     * Sets the resource id of the image for the shortcut of this capturing mode.
     * <dl>
     * <dt><b>Mandatory</b></dt>
     * <dd>Not necessary.</dd>
     * <dt>Optional</dt>
     * <dd>If not specified, the same image as the capturing mode's icon resource {@code selectorIconId} is used.</dd>
     * </dl>
     *
     * @param shortcutIconId the image resource id for the shortcut of this capturing mode
     * @return An instance of this builder
     */
    public CapturingModeAttributesBuilder shortcutIconId(int shortcutIconId) {
        // As with the shortcut label, any fallback to selectorIconId is left to the common
        // builder.
        mImpl.shortcutIconId(shortcutIconId);
        return this;
    }

    /**
     * Builds a new instance of {@code CapturingModeAttributes}.
     *
     * @return the newly created {@code CapturingModeAttributes}
     */
    public CapturingModeAttributes build() {
        // The same common builder stays in use after build. Setter calls made afterwards carry
        // over into the next build, and each build call returns a new wrapper.
        return new CapturingModeAttributes(mImpl.buildInternal());
    }
}
