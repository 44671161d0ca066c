package com.velnenor.sonyselect.internal.util;

/**
 * Logging of the library's classes, through the platform log.
 */
public final class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
