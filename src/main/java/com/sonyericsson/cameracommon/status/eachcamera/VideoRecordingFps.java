package com.sonyericsson.cameracommon.status.eachcamera;

import com.sonyericsson.cameracommon.status.CameraStatusValue;

/**
 * The frame rate of the running recording, 0 when none runs.
 */
public class VideoRecordingFps extends CameraStatusValue {
    private final int mFps;

    public VideoRecordingFps(int fps) {
        mFps = fps;
    }

    @Override
    public String getKey() {
        return "video_recording_fps";
    }

    @Override
    public String getValue() {
        return String.valueOf(mFps);
    }
}
