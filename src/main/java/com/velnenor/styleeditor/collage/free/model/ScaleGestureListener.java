package com.velnenor.styleeditor.collage.free.model;

import android.view.ScaleGestureDetector;

/**
 * Multiplies the layer's scale factor by each pinch step and clamps the result to the 0.2 to 7.0
 * range before applying it.
 */
public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final Layer mLayer;
    private float mScaleFactor;

    public static final float MAX_SCALE_FACTOR = 7.0f;
    public static final float MIN_SCALE_FACTOR = 0.2f;

    private static final boolean DEBUG = false;
    private static final String TAG = ScaleGestureListener.class.getSimpleName();

    public ScaleGestureListener(Layer layer) {
        mLayer = layer;
        mScaleFactor = mLayer.getScaleFactor();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScaleFactor *= detector.getScaleFactor();
        // For example, 6.5 times a step of 1.2 is 7.8, which is clamped to 7.0. The clamped value
        // is stored, so zooming back out starts from 7.0.
        mScaleFactor = Math.max(MIN_SCALE_FACTOR,
                Math.min(mScaleFactor, MAX_SCALE_FACTOR));
        mLayer.setScaleFactor(mScaleFactor);
        return true;
    }
}
