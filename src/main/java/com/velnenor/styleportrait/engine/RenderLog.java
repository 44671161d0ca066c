package com.velnenor.styleportrait.engine;

import android.util.Log;

/** Used for testing , close this log.*/
public class RenderLog {
    /**
     * All flags start false, so every method logs nothing. LOG_OPEN enables every level, and a
     * per-level flag enables only that level.
     */
    private static boolean LOG_OPEN = false;
    private static boolean LOG_OPEN_I = false;
    private static boolean LOG_OPEN_E = false;
    private static boolean LOG_OPEN_W = false;
    private static boolean LOG_OPEN_D = false;
    /**
     * error log.
     * @param TAG
     * @param msg
     */
    public static void e(String TAG, String msg) {
        if(LOG_OPEN || LOG_OPEN_E) {
            Log.e(TAG,msg);
        }
    }
    /**
     * warn log.
     * @param TAG
     * @param msg
     */
    public static void w(String TAG,String msg) {
        if(LOG_OPEN||LOG_OPEN_W) {
            Log.w(TAG,msg);
        }
    }
    /**
     * information log.
     * @param TAG
     * @param msg
     */
    public static void i(String TAG,String msg) {
        if(LOG_OPEN||LOG_OPEN_I) {
            Log.i(TAG,msg);
        }
    }
    /**
     * debug log.
     * @param TAG
     * @param msg
     */
    public static void d(String TAG,String msg) {
        if(LOG_OPEN||LOG_OPEN_D) {
            Log.d(TAG,msg);
        }
    }

}
