/*
 * Turns raw MotionEvents from a view into gesture callbacks on one listener through a small mode
 * machine. The first finger starts single mode, and a second finger switches to double mode, which
 * tracks scale and rotation. A third finger ends both in an over-triple state until all fingers
 * lift. Every event also goes to a GestureDetector, whose tap and fling callbacks are forwarded
 * only in single mode. Points handed out are truncated to whole pixels and shifted by the
 * constructor offsets.
 */
package com.sonyericsson.cameracommon.interaction;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Translates the touch events of a view into single-finger and two-finger actions for a
 * listener: touch, move, stop, release, cancel, scale, rotate, plus taps, presses and flings.
 */
public class TouchActionTranslator {

    public interface TouchActionListener {
        void onSingleTapUp(MotionEvent event);

        void onSingleTouched(Point point);

        void onSingleMoved(Point current, Point last, Point down);

        void onSingleStopped(Point current, Point last, Point down);

        void onSingleReleased(Point point);

        void onSingleCanceled();

        void onDoubleRotated(float degreeVsOrigin, float degreeVsLast);

        void onDoubleScaled(float currentLength, float previousLength, float originalLength);

        void onDoubleTouched(Point first, Point second);

        void onDoubleMoved(Point first, Point second);

        void onSingleReleasedInDouble(Point release, Point remain);

        void onDoubleCanceled();

        void onOverTripleCanceled();

        void onShowPress(MotionEvent event);

        void onLongPress(MotionEvent event);

        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * NONE follows a release, a cancel, or the lift of one of two fingers. Events in NONE or
     * OVER_TRIPLE produce no callbacks until the gesture ends and a new ACTION_DOWN arrives.
     */
    private enum Mode {
        NONE,
        SINGLE,
        DOUBLE,
        OVER_TRIPLE
    }

    private final int mOffsetX;
    private final int mOffsetY;
    private final GestureDetector mGestureDetector;
    private TouchActionListener mListener;
    private Mode mMode = Mode.NONE;
    private Point mDown;
    private Point mLast;
    /**
     * Finger distance and angle when the second finger landed and at the previous move; they give
     * the scale and rotation deltas.
     */
    private float mOriginalLength;
    private float mLastLength;
    private float mOriginalDegree;
    private float mLastDegree;

    public TouchActionTranslator(Context context, View view) {
        this(context, view, 0, 0);
    }

    /** The offsets are added to every point handed to the listener. */
    public TouchActionTranslator(Context context, View view, int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The detector is fed before the switch in onTouchEvent resets the mode, so on the
                // final ACTION_UP of a one-finger gesture the mode is still SINGLE and the tap is
                // reported. After a two-finger gesture the mode is already NONE, so no tap is
                // reported.
                if (mListener != null && mMode == Mode.SINGLE) {
                    mListener.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onShowPress(e);
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPress(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null && mMode == Mode.SINGLE) {
                    mListener.onFling(e1, e2, vx, vy);
                }
                return true;
            }
        });
    }

    public void setInteractionListener(TouchActionListener listener) {
        mListener = listener;
    }

    private Point point(MotionEvent event, int index) {
        // Coordinates are cut to whole pixels before the offset is added, e.g. x 10.7 with offset
        // 5 gives 15.
        return new Point((int) event.getX(index) + mOffsetX, (int) event.getY(index) + mOffsetY);
    }

    private static float length(MotionEvent event) {
        // Uses the first two pointers and raw coordinates, since the offsets cancel in a
        // difference.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float degree(MotionEvent event) {
        // atan2 gives -180..180 degrees from the first pointer to the second; because y grows
        // downward, a positive change turns clockwise on screen.
        return (float) Math.toDegrees(
                Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public boolean onTouchEvent(MotionEvent event) {
        final TouchActionListener listener = mListener;
        mGestureDetector.onTouchEvent(event);
        // Without a listener the event is consumed but the mode is left unchanged, so after
        // release nothing further is tracked.
        if (listener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = Mode.SINGLE;
                mDown = point(event, 0);
                mLast = mDown;
                listener.onSingleTouched(mDown);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the step from one finger to exactly two starts double mode. The single
                // gesture is cancelled first, so a listener never sees both at once.
                if (event.getPointerCount() == 2 && mMode == Mode.SINGLE) {
                    listener.onSingleCanceled();
                    mMode = Mode.DOUBLE;
                    mOriginalLength = mLastLength = length(event);
                    mOriginalDegree = mLastDegree = degree(event);
                    listener.onDoubleTouched(point(event, 0), point(event, 1));
                } else if (event.getPointerCount() > 2 && mMode == Mode.DOUBLE) {
                    mMode = Mode.OVER_TRIPLE;
                    listener.onDoubleCanceled();
                    listener.onOverTripleCanceled();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == Mode.SINGLE) {
                    Point current = point(event, 0);
                    // Equal whole-pixel points count as a stop, so motion under a pixel reports
                    // onSingleStopped, e.g. a last point of (100,200) and a raw current of
                    // (100.4,200.6) both give (100,200).
                    if (!current.equals(mLast)) {
                        listener.onSingleMoved(current, mLast, mDown);
                    } else {
                        listener.onSingleStopped(current, mLast, mDown);
                    }
                    mLast = current;
                } else if (mMode == Mode.DOUBLE && event.getPointerCount() >= 2) {
                    listener.onDoubleMoved(point(event, 0), point(event, 1));
                    // Example: fingers moving from (0,0) and (100,0) to (0,0) and (0,200) on a
                    // first move report length 200 against previous and original 100, and rotation
                    // 90 against both origin and last.
                    float len = length(event);
                    listener.onDoubleScaled(len, mLastLength, mOriginalLength);
                    mLastLength = len;
                    float deg = degree(event);
                    listener.onDoubleRotated(deg - mOriginalDegree, deg - mLastDegree);
                    mLastDegree = deg;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // At ACTION_POINTER_UP the count still includes the lifting finger, so 2 means one
                // finger remains, and 1 - released picks the other of indices 0 and 1. The mode
                // then drops to NONE, so the remaining finger's moves and lift are not reported.
                if (mMode == Mode.DOUBLE && event.getPointerCount() == 2) {
                    int released = event.getActionIndex();
                    listener.onSingleReleasedInDouble(point(event, released),
                            point(event, 1 - released));
                    mMode = Mode.NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMode == Mode.SINGLE) {
                    listener.onSingleReleased(point(event, 0));
                }
                // Reset in every mode, so an over-triple gesture also ends here.
                mMode = Mode.NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mMode == Mode.SINGLE) {
                    listener.onSingleCanceled();
                } else if (mMode == Mode.DOUBLE) {
                    listener.onDoubleCanceled();
                }
                mMode = Mode.NONE;
                break;
            default:
                break;
        }
        return true;
    }

    /** The listener hears nothing more; the gestures still under way end unheard. */
    public void release() {
        mListener = null;
    }
}
