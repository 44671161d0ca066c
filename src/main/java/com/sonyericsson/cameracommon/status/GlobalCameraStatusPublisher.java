package com.sonyericsson.cameracommon.status;

import android.content.Context;

import com.sonyericsson.cameracommon.status.global.BuiltInCameraIds;

/**
 * Publishes the status shared by all camera devices (scope "global").
 */
public class GlobalCameraStatusPublisher extends StatusPublisher<GlobalCameraStatusPublisher> {

    public GlobalCameraStatusPublisher(Context context) {
        super(context, "global");
    }

    public GlobalCameraStatusPublisher putDefaultAll() {
        return put(new BuiltInCameraIds(BuiltInCameraIds.NONE));
    }
}
