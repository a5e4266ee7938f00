/*
 * Deprecated stub that keeps the old cache API callable but stores nothing. The constructor
 * ignores its context and get always throws UnsupportedOperationException. save and saveExcept
 * always return false, while saveAll always returns true.
 */
package com.velnenor.camera.addon.internal.capabilities;

import android.content.Context;
import android.hardware.Camera;

/** @deprecated */
@Deprecated
public class CameraParametersCache {

    /** @deprecated */
    @Deprecated
    public CameraParametersCache(Context context) {
    }

    /** @deprecated */
    @Deprecated
    public Camera.Parameters get(int cameraId) {
        throw new UnsupportedOperationException();
    }

    /** @deprecated */
    @Deprecated
    public boolean save(int cameraId, Camera.Parameters params) {
        return false;
    }

    /** @deprecated */
    @Deprecated
    public boolean saveAll() {
        return true;
    }

    /** @deprecated */
    @Deprecated
    public boolean saveExcept(int cameraId) {
        return false;
    }
}
