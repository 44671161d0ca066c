package com.velnenor.movablepanes.util;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Pool of Rect objects for use on the UI thread, so drawing and touch handling allocate nothing.
 */
public class RectPool {

    private static final int MAX_SIZE = 32;

    private static final ArrayList<Rect> sPool = new ArrayList<Rect>();

    private RectPool() {
    }

    /**
     * Returns an empty rect, from the pool when it has one.
     */
    public static Rect obtainRect() {
        synchronized (sPool) {
            if (!sPool.isEmpty()) {
                return sPool.remove(sPool.size() - 1);
            }
        }
        return new Rect();
    }

    /**
     * Gives a rect back to the pool; the caller must not use it afterwards.
     */
    public static void recycleRect(Rect rect) {
        rect.setEmpty();
        synchronized (sPool) {
            if (sPool.size() >= MAX_SIZE) {
                return;
            }
            // By identity: every recycled rect is empty, so equals() would match any of them.
            for (int i = 0; i < sPool.size(); i++) {
                if (sPool.get(i) == rect) {
                    return;
                }
            }
            sPool.add(rect);
        }
    }
}
