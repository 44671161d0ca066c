package com.velnenor.sonyselect.internal.util;

/**
 * The SDK's log, tagged under one prefix.
 */
public final class Log {

    private static final String PREFIX = "SonySelect/";

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(PREFIX + tag, msg);
    }
}
