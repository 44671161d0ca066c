/*
 * Holds, fixed at construction, everything a save needs from the capture: time, orientation,
 * location, size, MIME type, extension, file kind, and where the file goes. SavingRequest reads
 * these to build the file path and the media store row, and ExifInfo reads orientation and
 * location.
 */
package com.sonyericsson.cameracommon.mediasaving.takenstatus;

import android.location.Location;

import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;

/**
 * What every taken picture or video has: when and how it was taken and where it goes.
 */
public class TakenStatusCommon {
    public final long dateTaken;
    public final int orientation;
    public final Location location;
    public final int width;
    public final int height;
    public final String mimeType;
    public final String extension;
    public final SavingTaskManager.SavedFileType savedFileType;
    /**
     * Either a directory or a full file path ending in extension; getFilePath handles both forms.
     */
    public final String dirName;
    public final String fileName;
    /**
     * When false, register skips the media store and reports the file uri.
     */
    public final boolean addToMediaStore;
    public final boolean isBurst;

    public TakenStatusCommon(long dateTaken, int orientation, Location location, int width,
            int height, String mimeType, String extension,
            SavingTaskManager.SavedFileType savedFileType, String dirName, String fileName,
            boolean addToMediaStore, boolean isBurst) {
        this.dateTaken = dateTaken;
        this.orientation = orientation;
        this.location = location;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.extension = extension;
        this.savedFileType = savedFileType;
        this.dirName = dirName;
        this.fileName = fileName;
        this.addToMediaStore = addToMediaStore;
        this.isBurst = isBurst;
    }
}
