/*
 * Adds the recording limits and a duration to SavingRequest; the duration is 0 until setDuration
 * is called.
 */
package com.sonyericsson.cameracommon.mediasaving.takenstatus;

import android.content.ContentValues;
import android.provider.MediaStore;

/**
 * A request to save a recorded video: its limits and, once it ends, its duration.
 */
public class VideoSavingRequest extends SavingRequest {
    public final TakenStatusVideo video;
    private long mDuration;

    public VideoSavingRequest(TakenStatusCommon common, TakenStatusVideo video) {
        super(common);
        this.video = video;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public ContentValues createContentValues(String description) {
        // Passes null, so a video row never gets a description, whatever the caller gives; it then
        // adds the duration column.
        ContentValues values = super.createContentValues(null);
        values.put(MediaStore.Video.VideoColumns.DURATION, mDuration);
        return values;
    }
}
