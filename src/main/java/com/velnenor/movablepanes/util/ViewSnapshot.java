package com.velnenor.movablepanes.util;

import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

/**
 * This class enables extracting the look of any View. In the normal case the method
 * will just activate the drawing cache for the view and return that bitmap.
 * If view classes require a special rendering this can be achieved by implementing a ViewRenderer
 * and registering it in this class
 */
public class ViewSnapshot {

    public static interface ViewRenderer {
        public Bitmap getSnapshot(View view);
    }

    /**
     * Static and keyed by exact class. Lookup uses view.getClass(), so a renderer registered for a
     * superclass never applies to its subclasses.
     */
    private static HashMap<Class<?>, ViewRenderer> mSpecialRenderers = new HashMap<Class<?>, ViewRenderer>();

    /**
     * Get a bitmap representation of the view.
     * @param view The view to survey.
     */
    public static Bitmap getSnapshot(View view) {
        ViewRenderer viewRenderer = mSpecialRenderers.get(view.getClass());
        if (viewRenderer != null) {
            return viewRenderer.getSnapshot(view);
        } else {
            // The drawing cache is enabled on the view and left enabled. The returned bitmap is
            // the view's own cache, not a copy.
            if (!view.isDrawingCacheEnabled()) {
                view.setDrawingCacheEnabled(true);
            }
            return view.getDrawingCache();
        }
    }

    /**
     * Registers a renderer that can handle the means for creating a snapshot of this class.
     */
    public static void registerRenderer(Class<?> classOfView, ViewRenderer viewRenderer) {
        mSpecialRenderers.put(classOfView, viewRenderer);
    }

    /**
     * Unregister a renderer for the class.
     */
    public static void unregisterRenderer(Class<?> classOfView) {
        mSpecialRenderers.remove(classOfView);
    }

}
