package com.sonyericsson.cameracommon.viewfinder;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Sizes that depend on the screen layout.
 */
public class LayoutDependencyResolver {
    /** The size of the area the view finder fills: the content view, or the display. */
    public static Rect getViewFinderSize(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
            return new Rect(0, 0, content.getWidth(), content.getHeight());
        }
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
