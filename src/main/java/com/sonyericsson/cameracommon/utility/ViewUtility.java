package com.sonyericsson.cameracommon.utility;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtility {
    private static final float ASPECT_TOLERANCE = 0.01f;

    /** True when the event lies inside the view's bounds (event coordinates are view-relative). */
    public static boolean hitTest(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    /** True when both rects have the same aspect ratio within 1%. */
    public static boolean isSimilarAspectRect(Rect a, Rect b) {
        if (a.height() == 0 || b.height() == 0) {
            return false;
        }
        float ra = (float) a.width() / a.height();
        float rb = (float) b.width() / b.height();
        return Math.abs(ra - rb) <= ASPECT_TOLERANCE * Math.max(ra, rb);
    }
}
