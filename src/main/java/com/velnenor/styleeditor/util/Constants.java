package com.velnenor.styleeditor.util;

/**
 * Constants-only interface; callers read these values directly.
 */
public interface Constants {

    /***
     * Use LOG_TAG to print information with adb logcat.
     */
    public static final String LOG_TAG = "PhotoEditor";

    /***
     * Typeface name for setting typeface.
     */
    public static final String TYPEFACE_SST = "sst";
}
