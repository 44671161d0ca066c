/*
 * Turns the incremental angle from a rotation gesture into a running total and applies it to one
 * Layer, snapping the applied angle to the nearest multiple of 90 degrees when it is within
 * ALIGNMENT_SNAP_ANGLE.
 */
package com.velnenor.styleeditor.collage.free.model;

import com.velnenor.styleeditor.collage.utils.RotationGestureDetector;

public class RotationGestureListener implements RotationGestureDetector.OnRotationGestureListener {

    private static final String TAG = RotationGestureListener.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Layer mLayer;
    private float mAngle;

    private static final float ALIGNMENT_SNAP_ANGLE = 2.0f;

    public RotationGestureListener(Layer layer) {
        mLayer = layer;
        // Starting from the layer's current angle makes a new gesture continue from where the last
        // one left it.
        mAngle = layer.getRotationAngle();
    }

    @Override
    public void onRotate(RotationGestureDetector rotationGestureDetector) {
        float angle = (float) Math.toDegrees(rotationGestureDetector.getDeltaAngle());
        // The unsnapped total is kept, so a snap never sticks: turning further moves away from it
        // smoothly. Java's % keeps the sign, so the total stays between -360 and 360 exclusive.
        mAngle += angle;
        mAngle %= 360;

        // Snap the rotation to multiples of 90 degrees when it is close to them.
        float resultAngle = mAngle;

        // For example, a total of 88.5 is within 2 degrees of 90 and is applied as 90. A total of
        // 87.9 is applied unchanged.
        if (Math.abs(mAngle) < ALIGNMENT_SNAP_ANGLE) {
            resultAngle = 0.0f;
        } else if ((mAngle > 0.0f) && (Math.abs(mAngle - 90.0f) < ALIGNMENT_SNAP_ANGLE)) {
            resultAngle = 90.0f;
        } else if ((mAngle > 0.0f) && (Math.abs(mAngle - 180.0f) < ALIGNMENT_SNAP_ANGLE)) {
            resultAngle = 180.0f;
        } else if ((mAngle > 0.0f) && (Math.abs(mAngle - 270.0f) < ALIGNMENT_SNAP_ANGLE)) {
            resultAngle = 270.0f;
        } else if ((mAngle < 0.0f) && (Math.abs(mAngle + 90.0f) < ALIGNMENT_SNAP_ANGLE)) {
            resultAngle = -90.0f;
        } else if ((mAngle < 0.0f) && (Math.abs(mAngle + 180.0f) < ALIGNMENT_SNAP_ANGLE)) {
            resultAngle = -180.0f;
        } else if ((mAngle < 0.0f) && (Math.abs(mAngle + 270.0f) < ALIGNMENT_SNAP_ANGLE)) {
            resultAngle = -270.0f;
        }

        mLayer.setRotationAngle(resultAngle);
    }
}
