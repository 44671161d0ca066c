/*
 * Logs elapsed wall-clock time between named checkpoints through static state, so only one
 * measurement can run at a time. Call start, then any number of current calls, then end; each logs
 * at error level with a running sequence number.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.util.Log;

public class MeasureTime {
    private static final String TAG = "MeasureTime";

    private static int gId = 0;
    private static long gTimeMillis = 0;
    private static long gTimeBegin = 0;
    private static boolean gEnd = false;

    public static void start(String MeasurePoint) {
        // Resets the sequence so the start entry is always No.1, and clears the flag that silences
        // logging after end.
        gId = 0;
        gId++;
        gEnd = false;
        gTimeBegin = System.currentTimeMillis();
        gTimeMillis = gTimeBegin;

        Log.e(TAG, "(BEGINE ----- No." + gId + " -----'" + MeasurePoint
                + "'):" + gTimeMillis + " ms");

    }

    public static void current(String MeasurePoint) {
        gId++;
        long curTimeMillis = System.currentTimeMillis();
        // Time since the previous checkpoint; e.g. start at 1000 ms and current at 1250 ms logs
        // 250 ms.
        long duration = curTimeMillis - gTimeMillis;
        if (! gEnd)
            Log.e(TAG, "(No." + gId + ", '" + MeasurePoint + "'): " + duration + "ms");
        gTimeMillis = curTimeMillis;
    }

    public static void end(String MeasurePoint) {
        gId++;
        long curTimeMillis = System.currentTimeMillis();
        long duration = curTimeMillis - gTimeMillis;
        long duration2 = curTimeMillis - gTimeBegin;

        if (! gEnd)
            Log.e(TAG, "(END ----- No." + gId + " ----'" + MeasurePoint + "') from begin: " + duration2 + "ms, from last time: " + duration
                    + "ms");
        gTimeMillis = curTimeMillis;
        // Later current or end calls still advance the timestamp but log nothing until the next
        // start.
        gEnd = true;
    }
}
