/*
 * Holds a recording's maximum duration in milliseconds and maximum file size in bytes, fixed at
 * construction.
 */
package com.sonyericsson.cameracommon.mediasaving.takenstatus;

/**
 * The limits of a recording.
 */
public class TakenStatusVideo {
    public final long maxDurationMills;
    public final long maxFileSizeBytes;

    public TakenStatusVideo(long maxDurationMills, long maxFileSizeBytes) {
        this.maxDurationMills = maxDurationMills;
        this.maxFileSizeBytes = maxFileSizeBytes;
    }
}
