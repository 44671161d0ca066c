/*
 * Copies a photo request's orientation, date taken and location into fixed fields for EXIF
 * writing. The date comes from getDateTaken, so a date set on the request wins over the status's
 * date.
 */
package com.sonyericsson.cameracommon.mediasaving.yuv2jpeg;

import android.location.Location;

import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;

/**
 * The EXIF facts of a photo: orientation, time and place.
 */
public class ExifInfo {
    public final int orientation;
    public final long dateTaken;
    public final Location location;

    public ExifInfo(PhotoSavingRequest request) {
        orientation = request.common.orientation;
        dateTaken = request.getDateTaken();
        location = request.common.location;
    }
}
