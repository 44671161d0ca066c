package com.velnenor.styleeditor.collage.utils;

import android.view.MotionEvent;

/**
 * Reports rotation of the line between the first two tracked pointers. They are held by pointer
 * ID, so index changes between events do not swap them.
 */
public class RotationGestureDetector {
    private static final boolean DEBUG = false;
    private static final String TAG = RotationGestureDetector.class.getSimpleName();

    private final OnRotationGestureListener mListener;

    private int mFirstPointerID = -1;
    private int mSecondPointerID = -1;

    private double mDeltaAngle;
    private boolean mInProgress;

    private float mFirstPointerPrevX;
    private float mFirstPointerPrevY;

    private float mSecondPointerPrevX;
    private float mSecondPointerPrevY;
    
    private boolean mfirstTime;

    /**
     * onRotate is called without a null check, so the listener must not be null.
     */
    public RotationGestureDetector(OnRotationGestureListener onRotationListener) {
        mListener = onRotationListener;
    }

    public void onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        // Always make sure we have 2 fingers when this state is set.
        if (event.getPointerCount() < 2) {
            // Cleared before the switch, so isInProgress() is false whenever fewer than two
            // pointers are down.
            mInProgress = false;
        }

        switch (action) {
            // When finger is initially touching the screen.
            case MotionEvent.ACTION_DOWN:
                if (mFirstPointerID == -1) {
                    mFirstPointerID = event.getPointerId(event.getActionIndex());
                    mfirstTime = true; // skip one event after a pointer is first chosen
                } else if (mSecondPointerID == -1) {
                    mSecondPointerID = event.getPointerId(event.getActionIndex());
                    mfirstTime = true;
                }
                break;
            // When a new finger "joins" the party.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mFirstPointerID == -1) {
                    mFirstPointerID = event.getPointerId(event.getActionIndex());
                    mfirstTime = true;
                } else if (mSecondPointerID == -1) {
                    mSecondPointerID = event.getPointerId(event.getActionIndex());
                    mfirstTime = true;
                }
                break;
            // When a finger is lifted from the screen.
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lifted slot is freed. The next pointer down takes it, and that
                // pointer's first move is skipped again.
                if (event.getPointerId(event.getActionIndex()) == mFirstPointerID) {
                    mFirstPointerID = -1;
                } else if (event.getPointerId(event.getActionIndex()) == mSecondPointerID) {
                    mSecondPointerID = -1;
                }
                break;
            // When all fingers have been lifted from the screen
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mFirstPointerID = -1;
                mSecondPointerID = -1;
                break;

            // When a finger is moving on the screen (which ever it may be).
            case MotionEvent.ACTION_MOVE:
                if (mFirstPointerID != -1 && mSecondPointerID != -1) {
                    // Get the index for the two pointers on the screen.
                    // This function can return -1, on some devices
                    // even when the pointer is still "valid".
                    final int firstPointerIndex = event.findPointerIndex(mFirstPointerID);
                    final int secondPointerIndex = event.findPointerIndex(mSecondPointerID);
                    // Just do the following if we can access both pointers
                    if (firstPointerIndex != -1 && secondPointerIndex != -1) {
                        final float newFirstPointerX = event.getX(firstPointerIndex);
                        final float newFirstPointerY = event.getY(firstPointerIndex);
                        final float newSecondPointerX = event.getX(secondPointerIndex);
                        final float newSecondPointerY = event.getY(secondPointerIndex);

                        // Previous coordinates are stale or unset right after a pointer is
                        // assigned, so this move only records the baseline.
                        if (mfirstTime) { // skip first event
                            mfirstTime = false;
                        } else {
                            final double currLineAngle = Math.atan2(newSecondPointerY - newFirstPointerY,
                                    newSecondPointerX - newFirstPointerX);

                            final double prevLineAngle = Math.atan2(mSecondPointerPrevY - mFirstPointerPrevY,
                                    mSecondPointerPrevX - mFirstPointerPrevX);

                            // In radians and not wrapped. A line crossing the plus-or-minus pi
                            // boundary gives a value near 2 pi, e.g. going from 3.1 to -3.1 yields
                            // -6.2 rather than about 0.08.
                            mDeltaAngle = (currLineAngle - prevLineAngle);
                            
                            mInProgress = true;

                            mListener.onRotate(this);
                        }
                        // Stored on the skipped event too, giving the next move its baseline.
                        mSecondPointerPrevX = newSecondPointerX;
                        mSecondPointerPrevY = newSecondPointerY;
                        mFirstPointerPrevX = newFirstPointerX;
                        mFirstPointerPrevY = newFirstPointerY;
                    }
                }
                break;
        }
    }

    /**
     * Angle change since the previous move, in radians. Positive is clockwise on screen because y
     * grows downward.
     */
    public double getDeltaAngle() {
        return mDeltaAngle;
    }

    /**
     * Check to see if there is a rotation in progress.
     * 
     * @return true if there is a rotation in progress.
     */
    public boolean isInProgress() {
        return mInProgress;
    }

    public interface OnRotationGestureListener {
        abstract void onRotate(RotationGestureDetector rotationDetector);
    }
}
