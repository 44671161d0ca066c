package com.velnenor.movablepanes.paneview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * A gesture detector that deals with presses and horizontal/vertical drags.
 */
public class GestureDetector {

    /**
     * A gesture listener that will receive events from a GestureDetector.
     */
    public interface GestureListener {

        /**
         * Called whenever a touch event happens, before we know if we'll handle it.
         *
         * @param x X coordinate.
         * @param y Y coordinate.
         */
        void onTouchStart(int x, int y);

        /**
         * Called whenever a touch event happens that we might not want to handle as a click,
         * because it was dragged too far.
         */
        void onNotClickOrLongPress();

        /**
         * Called when a click is detected.
         *
         * @param x X coordinate.
         * @param y Y coordinate.
         */
        void onClick(int x, int y);

        /**
         * Called when a long press is detected. (called when the delay has passed)
         *
         * Note that this method also has a return value that can
         * be used to avoid starting the drag action after a long press.
         *
         * @param x X coordinate.
         * @param y Y coordinate.
         * @return True to accept the long press, otherwise the gesture is still
         *         handled as a possible click or drag.
         */
        boolean onLongPress(int x, int y);

        /**
         * Called as we drag horizontally.
         * Will NOT be called if the gesture was interpreted as vertical.
         *
         * @param dx The distance (delta) since the last call.
         */
        void onHorizontalDrag(int dx);

        /**
         * Called as we drag vertically.
         * Will NOT be called if the gesture was interpreted as horizontal.
         *
         * @param dy The distance (delta) since the last call.
         */
        void onVerticalDrag(int dy);

        /**
         * Called when the drag is stopped.
         *
         * Will not be called after a click or after a long press.
         *
         * @param velocityX the velocity in X direction of the drag.
         * @param velocityY the velocity in Y direction of the drag.
         */
        void onFling(float velocityX, float velocityY);

        /**
         * Called when the touch is finished.
         */
        void onTouchEnd();

    }

    private enum TouchState {
        /** Not touching */
        RESTING,
        /** Held down, but not moved, not timed out */
        CLICKED,
        /** Held down, but not moved, timed out */
        LONGPRESSED,
        /** Moving, and dragging horizontally */
        DRAGGING_HORIZONTALLY,
        /** Moving, and dragging vertically */
        DRAGGING_VERTICALLY,
        /**
         * Way to notify the rest of the code that we're dragging, although we're not handling it.
         */
        NON_ACTIVE_DRAG
    }

    private boolean mNotClickOrLongPressCalled;
    private GestureListener mGestureListener;
    private int mStartX;
    private int mStartY;
    private int mLastX;
    private int mLastY;
    private TouchState mState;
    private Handler mHandler;
    private int mTouchSlop2;
    private long mLongPressDelay;
    private VelocityTracker mVelocityTracker;
    private boolean mEnableHorizontalDrag;
    private boolean mEnableVerticalDrag;

    private Runnable mLongPressRunnable = new Runnable() {
        @Override public void run() {
            // This acts only while the touch is still CLICKED. If the listener declines, the state
            // stays CLICKED, so a click or drag can still follow.
            if (mState == TouchState.CLICKED && mGestureListener.onLongPress(mStartX, mStartY)) {
                mState = TouchState.LONGPRESSED;
            }
        }
    };

    /**
     * Creates a gesture detector from a listener.
     *
     * @param listener Listener that will receive events.
     * @param touchSlop How many pixels to move while still counting as a click or long press.
     * @param longPressDelay The delay to wait before sending a long press.
     */
    public GestureDetector(GestureListener listener, int touchSlop, long longPressDelay) {
        mGestureListener = listener;
        // Kept squared so it can be compared with squared distances without a root. Example:
        // touchSlop 8 gives 64, and a move of (5, 6) gives 61, which is still within the slop.
        mTouchSlop2 = touchSlop * touchSlop;
        mLongPressDelay = longPressDelay;
        mState = TouchState.RESTING;
        // A Handler built this way binds to the calling thread's Looper. The detector must be
        // created on a thread that has one, and the long press runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Enables dragging in a horizontal way, only dispatches dragging events if there is movement
     * in the X direction.
     *
     * @param enable True to enable, false to not enable dragging horizontally.
     */
    public void setEnableHorizontalDrag(boolean enable) {
        mEnableHorizontalDrag = enable;
    }

    /**
     * Enables dragging in a vertical way, only dispatches dragging events if there is movement
     * in the Y direction.
     *
     * @param enable True to enable, false to not enable dragging vertically.
     */
    public void setEnableVerticalDrag(boolean enable) {
        mEnableVerticalDrag = enable;
    }

    /**
     * Cancels the long press delayed event.
     */
    public void cancelLongPress() {
        mHandler.removeCallbacks(mLongPressRunnable);
    }

    /**
     * Cancels a currently ongoing touch.
     */
    public void cancelTouch() {
        if (mState != TouchState.RESTING) {
            handleTouchEnd();
        }
    }

    /**
     * Tells if we're currently dragging or not.
     *
     * @return True if dragging.
     */
    public boolean isDragging() {
        return mState == TouchState.DRAGGING_HORIZONTALLY
                || mState == TouchState.DRAGGING_VERTICALLY;
    }

    /**
     * Tells if any drag is enabled.
     *
     * @return True if at least one drag direction is enabled.
     */
    public boolean isDraggingEnabled() {
        return mEnableHorizontalDrag || mEnableVerticalDrag;
    }

    /**
     * Returns last x coordinate of touch.
     *
     * @return The x coordinate.
     */
    public int getLastX() {
        return mLastX;
    }

    /**
     * Returns last y coordinate of touch.
     *
     * @return The y coordinate.
     */
    public int getLastY() {
        return mLastY;
    }

    /**
     * Feeds this gesture detector with a touch event.
     *
     * @param event The touch event.
     * @return True if it was handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked. Pointer down and up events of a second finger, and
        // ACTION_CANCEL, reach the default branch. It ends a touch in progress, calling
        // onTouchEnd.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            default:
                cancelTouch();
        }
        // Always true, so the caller keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Handles a touch down event.
     *
     * @param event The touch down event.
     */
    private void handleTouchDown(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        mGestureListener.onTouchStart(x, y);
        mLastX = x;
        mLastY = y;
        mStartX = x;
        mStartY = y;
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        mState = TouchState.CLICKED;
        mHandler.postDelayed(mLongPressRunnable, mLongPressDelay);
    }

    /**
     * Handles a touch move event.
     *
     * @param event The touch move event.
     */
    private void handleTouchMove(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // NON_ACTIVE_DRAG is rechecked on every move. The drag can become active once the dominant
        // axis is an enabled one. LONGPRESSED never turns into a drag.
        if (mState == TouchState.CLICKED || mState == TouchState.NON_ACTIVE_DRAG) {
            startDragIfNeeded(x, y);
        }
        if (mState == TouchState.DRAGGING_HORIZONTALLY) {
            int dx = x - mLastX;
            onNotClickOrLongPress();
            mGestureListener.onHorizontalDrag(dx);
            // Only dragging moves are fed to the tracker, along with the down and up events.
            mVelocityTracker.addMovement(event);
        } else if (mState == TouchState.DRAGGING_VERTICALLY) {
            int dy = y - mLastY;
            onNotClickOrLongPress();
            mGestureListener.onVerticalDrag(dy);
            mVelocityTracker.addMovement(event);
        }
        // Updated on every move, including those within the slop. The first drag delta therefore
        // covers only the distance since the previous event, not the slop already travelled.
        mLastX = x;
        mLastY = y;
    }

    /**
     * Handles a touch up event.
     *
     * @param event The touch up event.
     */
    private void handleTouchUp(MotionEvent event) {
        // A click needs a touch that never left the slop and had no accepted long press.
        // LONGPRESSED and NON_ACTIVE_DRAG end with neither click nor fling.
        if (mState == TouchState.CLICKED) {
            mGestureListener.onClick(mStartX, mStartY);
            handleTouchEnd();
        } else if (mState == TouchState.DRAGGING_HORIZONTALLY
                || mState == TouchState.DRAGGING_VERTICALLY) {
            mVelocityTracker.addMovement(event);
            // Units of 1000 give velocities in pixels per second.
            mVelocityTracker.computeCurrentVelocity(1000);
            final float velocityX = mVelocityTracker.getXVelocity();
            final float velocityY = mVelocityTracker.getYVelocity();

            mGestureListener.onFling(velocityX, velocityY);
            handleTouchEnd();
        } else {
            cancelTouch();
        }
    }

    /**
     * Handles the end of a touch event.
     */
    private void handleTouchEnd() {
        handleDefaultTouch();
        mGestureListener.onTouchEnd();
    }

    /**
     * Handles default touch event.
     */
    private void handleDefaultTouch() {
        // This runs on every end, cancel and unhandled action, possibly with no touch in progress.
        // That is why the tracker may already be null.
        mHandler.removeCallbacks(mLongPressRunnable);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mState = TouchState.RESTING;
        mNotClickOrLongPressCalled = false;
    }

    /**
     * Checks if we've moved far enough, and update state if needed.
     *
     * @param x The x coordinate of the touch.
     * @param y The y coordinate of the touch.
     */
    private void startDragIfNeeded(int x, int y) {
        int dx = x - mStartX;
        int dy = y - mStartY;
        int dx2 = dx * dx;
        int dy2 = dy * dy;
        // Strictly greater, so a move of exactly the slop still counts as a click.
        if (dx2 + dy2 > mTouchSlop2) {
            // The attempt to clear the long press must also be done here,
            // otherwise you might end up with both event being triggered.
            // Particularly happens if short delay is used.
            mHandler.removeCallbacks(mLongPressRunnable);
            // When the two axes are equal, vertical wins.
            if (dx2 > dy2) {
                if (mEnableHorizontalDrag) {
                    mState = TouchState.DRAGGING_HORIZONTALLY;
                }
            } else {
                if (mEnableVerticalDrag) {
                    mState = TouchState.DRAGGING_VERTICALLY;
                }
            }
            if (!isDragging()) {
                // We're dragging, but the drag is disabled, so notify that there was a drag
                // but don't report any dx/dy. This way the outer code will know that
                // it shouldn't handle clicks and long press.
                mState = TouchState.NON_ACTIVE_DRAG;
                onNotClickOrLongPress();
            }
        }
    }

    /**
     * Calls {@link GestureListener#onNotClickOrLongPress()} once.
     */
    private void onNotClickOrLongPress() {
        // The flag is cleared in handleDefaultTouch, so this fires at most once per touch.
        if (!mNotClickOrLongPressCalled) {
            mGestureListener.onNotClickOrLongPress();
            mNotClickOrLongPressCalled = true;
        }
    }

}
