/*
 * Status item "device_status" whose value is the enum name, such as "POWER_ON"; getValue throws on
 * a null value, so the constructor needs one of the four constants.
 */
package com.sonyericsson.cameracommon.status.eachcamera;

import com.sonyericsson.cameracommon.status.CameraStatusValue;

/**
 * What the camera device is doing.
 */
public class DeviceStatus extends CameraStatusValue {
    public enum Value {
        POWER_OFF,
        POWER_ON,
        STILL_PREVIEW,
        VIDEO_RECORDING
    }

    private final Value mValue;

    public DeviceStatus(Value value) {
        mValue = value;
    }

    @Override
    public String getKey() {
        return "device_status";
    }

    @Override
    public String getValue() {
        return mValue.name();
    }
}
