/*
 * Lets the user place a stamp bitmap over the image and then move, scale and rotate it by touch,
 * and after every touch event it copies the stamp's position, rotation and size into the current
 * filter. setStamp sizes the stamp and centres it in the master view. onTouchEvent runs a small
 * state machine (idle, drag, rotate-and-resize) that edits the shared fields mStampX/Y,
 * mStampWidth/Height and mRotationDegree. onDraw rotates the canvas about the stamp centre and
 * draws a nine-patch frame and then the bitmap into the stamp rectangle. Touches that leave the
 * state idle are passed to the superclass.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.filters.ImageFilterStamps;

/*
 * Shows a stamp bitmap over the image that can be dragged, rotated and resized
 */
public class ImageStamps extends ImageSlave {

    /**
     * Touch states: the state picks what ACTION_MOVE does and whether the event is consumed here
     * or passed to the superclass.
     */
    private static final int STAMP_STATUS_IDLE = 0;
    private static final int STAMP_STATUS_DRAG = 1;
    private static final int STAMP_STATUS_ROTATE_AND_RESIZE = 4;
    /**
     * Fraction of the bitmap's own size given to a newly set stamp, e.g. a 300x150 bitmap starts
     * at 198x99.
     */
    private static final float STAMP_DEFAULT_SIZE_RATE = 0.66f;
    /**
     * A resize is applied only when the finger spacing has changed by more than this many pixels
     * since the last applied resize, so small jitter does not rescale.
     */
    private static final float POINTER_EDGE = 2.0f;
    private Bitmap mStampBitmap = null;
    private float mRotationDegree = 0;
    private int mStampX = 0, mStampY = 0;
    private float mStampWidth, mStampHeight;
    /**
     * Raw screen coordinates of the gesture; start_x/start_y hold the finger-to-stamp offset, so a
     * drag keeps the finger on the same spot of the stamp.
     */
    private int first_x, first_y, start_x, stop_x, start_y, stop_y;
    /**
     * Stamp corners snapshotted at gesture start; resizing scales from these rather than from the
     * live size.
     */
    private Point mLeftTop, mRightTop, mLeftBottom;
    /**
     * Set when the pointer count changes, so the next drag MOVE re-anchors instead of jumping.
     */
    private boolean mIsNeedToResetMove = false;
    private boolean mIsOldDistanceInited = false;
    private boolean mIsBaseDegreeSetted = false;
    protected float mLastDegree = 0;
    private float mBaseDegree = 0;
    private float mOldDistance = 0.0f;
    private float mScaledDistance = 0.0f;
    private int mStampStatus = STAMP_STATUS_IDLE;

    public ImageStamps(Context context) {
        super(context);
    }

    public ImageStamps(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStamp(Bitmap stamp) {
        mStampBitmap = stamp;
        mStampWidth = mStampBitmap.getWidth() * STAMP_DEFAULT_SIZE_RATE;
        mStampHeight = mStampBitmap.getHeight() * STAMP_DEFAULT_SIZE_RATE;
        mStampX = (int) Math.max(0, (getMaster().getWidth() - mStampWidth) / 2);
        mStampY = (int) Math.max(0, (getMaster().getHeight() - mStampHeight) / 2);
        mRotationDegree = 0;
        updateImageFilterStamps();
    }

    /**
     * The cast assumes the current filter is an ImageFilterStamps; when there is no filter nothing
     * is pushed.
     */
    private void updateImageFilterStamps() {
        ImageFilterStamps filter = (ImageFilterStamps) getCurrentFilter();
        if (filter != null) {
            filter.setStampLocation(mStampX, mStampY);
            filter.setStampRotation(mRotationDegree);
            filter.setStampSize(mStampWidth, mStampHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits so ACTION_POINTER_DOWN/UP match for any pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsNeedToResetMove = true;
                first_x = (int) event.getRawX();
                stop_x = first_x;
                first_y = (int) event.getRawY();
                stop_y = first_y;
                // This anchor is replaced on the first drag MOVE, since mIsNeedToResetMove is set
                // above.
                start_x = stop_x - getMaster().getLeft();
                start_y = stop_y - getMaster().getTop();
                mLeftTop = new Point(mStampX, mStampY);
                mRightTop = new Point((int) (mStampX + mStampWidth), mStampY);
                mLeftBottom = new Point(mStampX, (int) (mStampY + mStampHeight));
                // Hit test in view coordinates: only a touch strictly inside the stamp rectangle
                // starts a gesture, and otherwise the state stays idle and the event goes to the
                // superclass.
                if (mStampStatus == STAMP_STATUS_IDLE) {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int pointDownX = (int) (event.getRawX() - location[0]);
                    int pointDownY = (int) (event.getRawY() - location[1]);
                    if (pointDownX > mStampX && pointDownY > mStampY
                            && pointDownX < mStampX + mStampWidth
                            && pointDownY < mStampY + mStampHeight) {
                        if (event.getPointerCount() == 2) {
                            mStampStatus = STAMP_STATUS_ROTATE_AND_RESIZE;
                        } else {
                            mStampStatus = STAMP_STATUS_DRAG;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mIsNeedToResetMove = false;
                first_x = (int) event.getRawX();
                stop_x = first_x;
                first_y = (int) event.getRawY();
                stop_y = first_y;
                // Offset from the stamp's top-left: finger at raw x 500 with the stamp at 400
                // gives 100, so a later finger at 520 places the stamp at 420.
                start_x = stop_x - mStampX;
                start_y = stop_y - mStampY;
                mLeftTop = new Point(mStampX, mStampY);
                mRightTop = new Point((int) (mStampX + mStampWidth), mStampY);
                mLeftBottom = new Point(mStampX, (int) (mStampY + mStampHeight));
                // Forces a fresh finger-distance baseline for the next pinch.
                mIsOldDistanceInited = false;
                if (mStampStatus == STAMP_STATUS_IDLE) {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int pointDownX = (int) (event.getRawX() - location[0]);
                    int pointDownY = (int) (event.getRawY() - location[1]);
                    if (pointDownX > mStampX && pointDownY > mStampY
                            && pointDownX < mStampX + mStampWidth
                            && pointDownY < mStampY + mStampHeight) {
                        if (event.getPointerCount() == 2) {
                            mStampStatus = STAMP_STATUS_ROTATE_AND_RESIZE;
                        } else {
                            mStampStatus = STAMP_STATUS_DRAG;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the gesture: the angle and distance baselines reset so a
                // new pinch starts from the current rotation and size.
                mIsBaseDegreeSetted = false;
                mIsOldDistanceInited = false;
                mIsNeedToResetMove = true;
                mStampStatus = STAMP_STATUS_IDLE;
                mLeftTop = new Point(mStampX, mStampY);
                mRightTop = new Point((int) (mStampX + mStampWidth), mStampY);
                mLeftBottom = new Point(mStampX, (int) (mStampY + mStampHeight));
                break;
            case MotionEvent.ACTION_UP:
                mStampStatus = STAMP_STATUS_IDLE;
                mIsBaseDegreeSetted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pointer count can change mid-gesture: two pointers switch an active gesture
                // to rotate-and-resize, and one pointer drops it back to drag.
                if (mStampStatus != STAMP_STATUS_IDLE) {
                    if (event.getPointerCount() == 2) {
                        mStampStatus = STAMP_STATUS_ROTATE_AND_RESIZE;
                    } else if (mStampStatus == STAMP_STATUS_ROTATE_AND_RESIZE) {
                        mStampStatus = STAMP_STATUS_DRAG;
                    }
                }
                if (STAMP_STATUS_DRAG == mStampStatus) {
                    stop_x = (int) event.getRawX();
                    stop_y = (int) event.getRawY();
                    // Re-anchor after a pointer change, or while several pointers are down, so the
                    // stamp does not jump to the new finger.
                    if (mIsNeedToResetMove || event.getPointerCount() > 1) {
                        first_x = (int) event.getRawX();
                        stop_x = first_x;
                        first_y = (int) event.getRawY();
                        stop_y = first_y;
                        start_x = stop_x - mStampX;
                        start_y = stop_y - mStampY;
                        mIsNeedToResetMove = false;
                    }
                    mLeftTop.x = stop_x - start_x;
                    mLeftTop.y = stop_y - start_y;
                    mStampX = mLeftTop.x;
                    mStampY = mLeftTop.y;
                } else if (STAMP_STATUS_ROTATE_AND_RESIZE == mStampStatus) {
                    mRotationDegree = getRotateDegree(event);

                    // The first two-finger MOVE only records the starting spacing; later moves
                    // scale relative to it.
                    if (!mIsOldDistanceInited) {
                        mOldDistance = getTwoPointDistance(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        mScaledDistance = mOldDistance;
                        mIsOldDistanceInited = true;
                    } else {
                        float distance = getTwoPointDistance(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        if (Math.abs(distance - mScaledDistance) > POINTER_EDGE) {
                            // Ratio of current to starting finger distance, applied to the
                            // snapshot size: spacing 200 to 300 gives 1.5, turning a 198x99
                            // snapshot into 297x148.
                            float derta = distance / mOldDistance;
                            mScaledDistance = distance;
                            int stampWidth = mRightTop.x - mLeftTop.x;
                            int stampHeight = mLeftBottom.y - mLeftTop.y;
                            int finalWidth = (int) (stampWidth * derta);
                            int finalHeight = (int) (stampHeight * derta);

                            // The new width is compared with the current width, so one step may
                            // shrink it to no less than 5% or grow it to at most 150%; otherwise
                            // the step is ignored.
                            float ratio = finalWidth / mStampWidth;
                            if (ratio >= 0.05f && ratio <= 1.5f) {
                                mStampWidth = finalWidth;
                                mStampHeight = finalHeight;
                                // Shifting the top-left back by half the growth keeps the stamp
                                // centred: growing 198 to 297 moves x left by 49.
                                mStampX = mLeftTop.x - (finalWidth - stampWidth) / 2;
                                mStampY = mLeftTop.y - (finalHeight - stampHeight) / 2;
                            }
                        }
                    }
                }
                invalidate();
                break;
        }
        // The filter is refreshed after every event, including idle ones.
        updateImageFilterStamps();
        // Idle touches fall through to the superclass; active stamp gestures are consumed.
        if (mStampStatus == STAMP_STATUS_IDLE) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Calculate rotate degree value from MotionEvent
     * @param event The motion event
     * @return the degree value
     */
    private float getRotateDegree(MotionEvent event) {
        float degree = 0.0f;
        // With a single pointer there is no finger line, so 0 is returned.
        if (event.getPointerCount() == 1) {
            return degree;
        }
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);

        // The first call of a gesture stores the finger-line angle as the base and the current
        // rotation as the start; later calls add the angle change, e.g. base 30, now 75, start 10
        // gives 55.
        if (!mIsBaseDegreeSetted) {
            mBaseDegree = (float) Math.toDegrees(Math.atan2(y, x));
            mIsBaseDegreeSetted = true;
            mLastDegree = mRotationDegree;
            degree = mRotationDegree;
        } else {
            degree = (float) Math.toDegrees(Math.atan2(y, x)) - mBaseDegree;
            degree = mLastDegree + degree;
            mRotationDegree = degree;
        }
        return degree;
    }
    private float getTwoPointDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    @SuppressLint("DrawAllocation")
    @Override
    @SuppressWarnings("deprecation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStampBitmap != null) {
            Rect src = new Rect(0, 0, mStampBitmap.getWidth(), mStampBitmap.getHeight());
            Rect dst = new Rect(mStampX, mStampY, mStampX + (int) mStampWidth, mStampY
                    + (int) mStampHeight);
            // save/restore limits the rotation to the stamp drawing only.
            canvas.save();
            float centerX = mStampWidth / 2 + mStampX;
            float centerY = mStampHeight / 2 + mStampY;
            // Rotating about the stamp centre turns the frame and the bitmap in place.
            canvas.rotate(mRotationDegree, centerX, centerY);

            NinePatchDrawable selectionCorner = (NinePatchDrawable) getContext().getResources()
                    .getDrawable(R.drawable.image_selection_corner);
            selectionCorner.setBounds(dst);
            // The frame is drawn first, so the bitmap is painted over it in the same rectangle.
            selectionCorner.draw(canvas);

            canvas.drawBitmap(mStampBitmap, src, dst, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean showTitle() {
        return false;
    }

    /**
     * Only the bitmap is dropped; position, size and rotation remain, and the filter is not
     * updated here.
     */
    public void clearStamp() {
        mStampBitmap = null;
        invalidate();
    }
}
