/*
 * Status item "video_resolution" as text: the int constructor joins width and height, so 1280 and
 * 720 give "1280x720", while the string constructor passes its text as is, with DEFAULT_VALUE
 * being "0x0".
 */
package com.sonyericsson.cameracommon.status.eachcamera;

import com.sonyericsson.cameracommon.status.CameraStatusValue;

/**
 * The video size in use, "WxH".
 */
public class VideoResolution extends CameraStatusValue {
    public static final String DEFAULT_VALUE = "0x0";

    private final String mValue;

    public VideoResolution(int width, int height) {
        mValue = width + "x" + height;
    }

    public VideoResolution(String value) {
        mValue = value;
    }

    @Override
    public String getKey() {
        return "video_resolution";
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
