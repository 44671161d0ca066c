/*
 * Status item "art_filter" whose value is the enum name, "OFF" or "SINGLE"; a null value makes
 * getValue throw.
 */
package com.sonyericsson.cameracommon.status.eachcamera;

import com.sonyericsson.cameracommon.status.CameraStatusValue;

/**
 * Whether an art filter is applied to the camera's frames.
 */
public class ArtFilter extends CameraStatusValue {
    public enum Value {
        OFF,
        SINGLE
    }

    private final Value mValue;

    public ArtFilter(Value value) {
        mValue = value;
    }

    @Override
    public String getKey() {
        return "art_filter";
    }

    @Override
    public String getValue() {
        return mValue.name();
    }
}
