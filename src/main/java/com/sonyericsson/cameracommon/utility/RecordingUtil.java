package com.sonyericsson.cameracommon.utility;

import android.media.CamcorderProfile;

import com.sonyericsson.cameracommon.mediasaving.StorageController;

/**
 * Limits of a recording from the free space of the save destination.
 */
public class RecordingUtil {
    /** Space kept free on the storage, in KB. */
    private static final long RESERVED_KBYTES = 10 * 1024;

    public static long getRecordableSizeKBytes(StorageController storage) {
        long available = storage.getAvailableSize() / 1024 - RESERVED_KBYTES;
        return Math.max(0, available);
    }

    /** Milliseconds of video of the profile that fit into the recordable size. */
    public static long getMaxRecordingDuration(CamcorderProfile profile, StorageController storage) {
        long bitsPerSecond = (long) profile.videoBitRate + profile.audioBitRate;
        if (bitsPerSecond <= 0) {
            return 0;
        }
        long bits = getRecordableSizeKBytes(storage) * 1024L * 8L;
        return bits * 1000L / bitsPerSecond;
    }
}
