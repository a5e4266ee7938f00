package com.velnenor.camera.addon.internal.registration;

import android.content.ContentResolver;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeCollection;
import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to manage the pre-registration of capturing modes serviced by a camera add-on.
 *
 */
public class AddOnRegistrationHelper {

    /**
     * An intent action used to broadcast that all capturing mode activities managed by a camera
     * add-on should be finished.
     */
    public static final String ACTION_FINISH_CAMERA_ADD_ON_ACTIVITIES =
            "com.velnenor.cameracommon.addon.action.FINISH_CAMERA_ADD_ON_ACTIVITIES";

    /**
     * An intent action used to broadcast that capturing mode information of a camera add-on is
     * required to be registered.
     */
    public static final String ACTION_REQUEST_REGISTER =
            "com.velnenor.camera.addon.action.REQUEST_REGISTER";

    /**
     * Registers capturing modes and their attributes of a camera add-on to make them capable of
     * being managed by the camera client.
     * <p>
     * A capturing mode must be registered before its activity is launched.
     *
     * @param contentResolver the content resolver used for registration
     * @param capturingModes the list of capturing modes serviced by this add-on
     */
    public static void register(ContentResolver contentResolver,
            List<CapturingModeAttributes> capturingModes) {
        // Each entry is unwrapped to its common form, keeping list order. A null list or a null
        // element throws NullPointerException here, and an empty list still leads to a register
        // call with an empty list.
        List<com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes> impls = new ArrayList<>();
        for (CapturingModeAttributes attributes : capturingModes) {
            impls.add(attributes.getImpl());
        }
        // The third argument is always null on this path.
        CapturingModeCollection.register(contentResolver, impls, null);
    }
}
