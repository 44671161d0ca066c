package com.velnenor.android.addoncamera.styleportrait.setting;

import android.hardware.Camera;

/**
 * The cameras this mode captures with: the main (back) and the front camera.
 */
public enum CapturingMode {
    MAIN(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    public final int cameraId;

    CapturingMode(int cameraId) {
        this.cameraId = cameraId;
    }

    /** The mode of the camera id; an unknown id gives FRONT. */
    public static CapturingMode translateIdToCapturingMode(int cameraId) {
        for (CapturingMode mode : values()) {
            if (mode.cameraId == cameraId) {
                return mode;
            }
        }
        return FRONT;
    }
}
