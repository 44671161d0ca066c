package com.sonyericsson.cameracommon.status;

/**
 * One item of the published camera status: a key and its value as text.
 */
public abstract class CameraStatusValue {
    public abstract String getKey();

    public abstract String getValue();
}
