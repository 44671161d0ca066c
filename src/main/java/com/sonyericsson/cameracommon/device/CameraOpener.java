package com.sonyericsson.cameracommon.device;

import android.hardware.Camera;

/**
 * Opens a camera device.
 */
public class CameraOpener {
    /** Opens the camera of the given id; throws RuntimeException when it cannot be opened. */
    public static Camera open(int cameraId) {
        return Camera.open(cameraId);
    }
}
