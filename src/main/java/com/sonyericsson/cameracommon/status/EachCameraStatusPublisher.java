/*
 * Stages the status items of one camera under the scope "camera-" plus its id, such as "camera-0".
 * putDefaultAll and putFromParameter only put values and return the publisher for chaining, so
 * publish from StatusPublisher must follow before anything is broadcast.
 */
package com.sonyericsson.cameracommon.status;

import android.content.Context;
import android.hardware.Camera;

import com.sonyericsson.cameracommon.status.eachcamera.ArtFilter;
import com.sonyericsson.cameracommon.status.eachcamera.DeviceStatus;
import com.sonyericsson.cameracommon.status.eachcamera.VideoRecordingFps;
import com.sonyericsson.cameracommon.status.eachcamera.VideoResolution;

/**
 * Publishes the status of one camera device (scope "camera-" + id).
 */
public class EachCameraStatusPublisher extends StatusPublisher<EachCameraStatusPublisher> {

    public EachCameraStatusPublisher(Context context, int cameraId) {
        super(context, "camera-" + cameraId);
    }

    public EachCameraStatusPublisher putDefaultAll() {
        return put(new DeviceStatus(DeviceStatus.Value.POWER_OFF))
                .put(new ArtFilter(ArtFilter.Value.OFF))
                .put(new VideoResolution(VideoResolution.DEFAULT_VALUE))
                .put(new VideoRecordingFps(0));
    }

    /** Puts the video size the parameters prefer (the preview size when none). */
    public EachCameraStatusPublisher putFromParameter(Camera.Parameters parameters) {
        // With null parameters, or with neither a preferred video size nor a preview size, the
        // staged resolution is left as it was; a 1920 by 1080 size is put as "1920x1080".
        if (parameters != null) {
            Camera.Size size = parameters.getPreferredPreviewSizeForVideo();
            if (size == null) {
                size = parameters.getPreviewSize();
            }
            if (size != null) {
                put(new VideoResolution(size.width, size.height));
            }
        }
        return this;
    }
}
