package com.sonyericsson.cameracommon.status.global;

import com.sonyericsson.cameracommon.status.CameraStatusValue;

/**
 * The id of the built-in camera in use, NONE when none.
 */
public class BuiltInCameraIds extends CameraStatusValue {
    public static final int NONE = -1;

    private final int mId;

    public BuiltInCameraIds(int id) {
        mId = id;
    }

    @Override
    public String getKey() {
        return "built_in_camera_ids";
    }

    @Override
    public String getValue() {
        return String.valueOf(mId);
    }
}
