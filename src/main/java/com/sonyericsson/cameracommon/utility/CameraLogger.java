package com.sonyericsson.cameracommon.utility;

import android.os.Build;
import android.util.Log;

/**
 * Log output of the camera components, every tag prefixed with the application name.
 */
public class CameraLogger {
    private static String sAppName = "CameraCommon";

    public static void setAppName(String appName) {
        sAppName = appName;
    }

    private static String tag(String tag) {
        return sAppName + "/" + tag;
    }

    public static void d(String tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void w(String tag, String message) {
        Log.w(tag(tag), message);
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag(tag), message, t);
    }

    public static void e(String tag, String message) {
        Log.e(tag(tag), message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag(tag), message, t);
    }

    /** Logs an error on development builds only (not on "user" builds). */
    public static void errorLogForNonUserVariant(String tag, String message) {
        if (!"user".equals(Build.TYPE)) {
            e(tag, message);
        }
    }
}
