package com.sonyericsson.cameracommon.device;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Sizes of the device used by the camera screens.
 */
public class CameraSize {
    /** The display rect in landscape: the longer side is the width. */
    public static Rect getDisplayRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = Math.max(metrics.widthPixels, metrics.heightPixels);
        int h = Math.min(metrics.widthPixels, metrics.heightPixels);
        return new Rect(0, 0, w, h);
    }
}
