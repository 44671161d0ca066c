/*
 * Groups the enums that name the parts of an analytics event (category, action, label), why a
 * multi-camera connection failed, and whether a capture was single or burst.
 */
package com.velnenor.cameracommon.googleanalytics.parameters;

/**
 * The names of the analytics events of the camera.
 */
public class Event {
    public enum Category {
        CAPTURE,
        RECORDING,
        THERMAL,
        MULTI_CAMERA
    }

    public enum Action {
        SHOT,
        START,
        STOP,
        FAILED
    }

    public enum Label {
        PHOTO,
        VIDEO,
        ON_STARTUP,
        DURING_USE
    }

    public enum MultiCameraConnectionFailed {
        TIMEOUT,
        REFUSED
    }

    public enum CaptureProcedure {
        SINGLE,
        BURST
    }
}
