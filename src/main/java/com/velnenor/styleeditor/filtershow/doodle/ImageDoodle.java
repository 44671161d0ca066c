/*
 * Records finger strokes over the displayed photo as doodles and draws them on top of it. A
 * touch-down starts a doodle in the current color, each move adds a point, and lifting or
 * cancelling closes it. Points are kept in a size-independent space where the longer image side
 * spans 0 to 1, so strokes can be redrawn at any bounds. Each finished doodle joins the completed
 * list, which is then copied into the current filter when it is an ImageFilterDoodle. Every draw
 * rebuilds an overlay bitmap from all doodles and paints it at the image bounds.
 */
package com.velnenor.styleeditor.filtershow.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;
import com.velnenor.styleeditor.filtershow.imageshow.ImageSlave;

import java.util.Vector;

/**
 * @ImageShow of Doodle
 */
public class ImageDoodle extends ImageSlave {
    /**
     * Color for the next doodle started. It is changed only through setColor.
     */
    private int color;

    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

    /**
     * Shared by every doodle drawn here. drawDoodles sets the color per doodle before each stroke.
     */
    private final Paint doodlePaint = Doodle.createPaint();

    private Canvas bitmapCanvas;
    private Bitmap bitmap;

    // Current doodle bounds should update with ImageShow bounds
    private final PointF lastPointForFilter = new PointF();
    /**
     * Reused on each draw. getDrawingPath refills the path for every doodle, so no paths are
     * allocated per frame.
     */
    private final Path drawingPath = new Path();
    private final Matrix drawingMatrix = new Matrix();

    // Current doodle
    private Doodle mDoodleForFilter;

    // Completed Doodles
    private final Vector<Doodle> mDoodlesForFilter = new Vector<Doodle>();

    public ImageDoodle(Context context) {
        super(context);
    }

    public ImageDoodle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set by every finishDoodle call, even when no stroke was kept. Cleared only by clearDoodles.
     */
    private boolean mHasDoodle = false;
    private OnDoodleChangeListener mOnDoodleChangeListener;

    /**
     * @OnDoodleChangeListener Interface definition for a callback to be
     *                         invoked when finished doodle.
     */
    public interface OnDoodleChangeListener {
        /**
         * Called when finished doodle.
         */
        void onDoodleFinished();

        /**
         * Called when doodle point in the photo bounds.
         */
        void onDoodleInPhotoBounds();
    }

    /**
     * @param l Set a listener callback.
     */
    public void setOnDoodleChangeListener(OnDoodleChangeListener l) {
        mOnDoodleChangeListener = l;
    }

    /**
     * Each doodle is stretched with FILL from its own format rectangle to the current bounds size,
     * so strokes stay in place when the view is resized. Paths start at the origin because the
     * caller places the overlay at the bounds' top-left. The open doodle is drawn last, so it lies
     * on top.
     */
    private void drawDoodles(Canvas canvas) {
        if (canvas != null && mDoodlesForFilter != null) {
            for (Doodle doodle : mDoodlesForFilter) {
                doodlePaint.setColor(doodle.getColor());
                drawingMatrix.setRectToRect(
                        new RectF(0, 0, doodle.getFormatW(), doodle.getFormatH()),
                        new RectF(0, 0, mImageBounds.width(), mImageBounds.height()),
                        Matrix.ScaleToFit.FILL);
                doodle.getDrawingPath(drawingMatrix, drawingPath);
                canvas.drawPath(drawingPath, doodlePaint);
            }
        }
        if (canvas != null && mDoodleForFilter != null) {
            doodlePaint.setColor(mDoodleForFilter.getColor());
            drawingMatrix.setRectToRect(
                    new RectF(0, 0, mDoodleForFilter.getFormatW(), mDoodleForFilter.getFormatH()),
                    new RectF(0, 0, mImageBounds.width(), mImageBounds.height()),
                    Matrix.ScaleToFit.FILL);
            mDoodleForFilter.getDrawingPath(drawingMatrix, drawingPath);
            canvas.drawPath(drawingPath, doodlePaint);
        }
    }

    /**
     * @color Set the current doodle color.
     */
    public void setColor(int color) {
        // Finishing first keeps the strokes already drawn in the old color. The new doodle starts
        // at the last mapped point.
        this.color = color;
        finishDoodle(); // finish the previous color doodle.
        startDoodle(); // start a new doodle with new color.
    }

    /**
     * getFormatSize succeeds for this two-slot array, so the format size is always set. The image
     * bound is stored only for non-empty bounds; ImageFilterDoodle uses its width to scale the
     * stroke.
     */
    private void startDoodle() {
        mDoodleForFilter = new Doodle(color, new PointF(lastPointForFilter.x,
                lastPointForFilter.y));
        float[] size = new float[2];
        if (getFormatSize(size)) {
            mDoodleForFilter.setFormatSize(size[0], size[1]);
        }
        if (mImageBounds != null && mImageBounds.width() > 0 && mImageBounds.height() > 0) {
            mDoodleForFilter.setImageBound(mImageBounds);
        }
    }

    /**
     * Empty doodles are dropped. The filter receives a copy of the list, because setDoodles
     * replaces its contents.
     */
    private void finishDoodle() {
        if (mDoodleForFilter != null && !mDoodleForFilter.isEmpty()) {
            mDoodlesForFilter.add(mDoodleForFilter);
            ImageFilter filter = getCurrentFilter();
            if (filter instanceof ImageFilterDoodle) {
                ((ImageFilterDoodle)filter).setDoodles(mDoodlesForFilter);
            }
        }
        mDoodleForFilter = null;
        mHasDoodle = true;
    }

    private void addLastPointIntoDoodle() {
        if (null != mDoodleForFilter) {
            boolean isAdded = mDoodleForFilter.addControlPoint(new PointF(lastPointForFilter.x,
                    lastPointForFilter.y));

            // The listener hears only about points that addControlPoint reports as taken.
            if (isAdded && null != mOnDoodleChangeListener) {
                mOnDoodleChangeListener.onDoodleInPhotoBounds();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class sees the event first. This method still returns true, so the view keeps
        // receiving the rest of the gesture.
        super.onTouchEvent(event);

        if (isEnabled()) {
            final float x = event.getX();
            final float y = event.getY();

            // Show changes here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mapPhotoPointForFilter(x, y, lastPointForFilter);

                    startDoodle();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mapPhotoPointForFilter(x, y, lastPointForFilter);

                    // Add lastPointForFilter into current doodle.
                    addLastPointIntoDoodle();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // The end point is offset one pixel right and down, so even a tap with no move
                    // ends away from the point where its doodle started.
                    mapPhotoPointForFilter(x + 1, y + 1, lastPointForFilter);

                    addLastPointIntoDoodle();
                    finishDoodle();
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void setupGestureDetector(Context paramContext) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Cleared before the base draw, so the base draw always runs with it false in this view.
        mTouchShowOriginal = false;
        super.onDraw(canvas);

        // Reallocate the doodle bitmap with new Bounds.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (mImageBounds.width() > 0 && mImageBounds.height() > 0) {
            bitmap = Bitmap.createBitmap(mImageBounds.width(), mImageBounds.height(),
                    Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            drawingMatrix.setRectToRect(new RectF(0, 0, 1, 1), new RectF(0, 0,
                    mImageBounds.width(), mImageBounds.height()),
                    Matrix.ScaleToFit.FILL);
            drawDoodles(bitmapCanvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, mImageBounds.left, mImageBounds.top, bitmapPaint);
            }
        }
    }

    /**
     * @return all doodle in filter mode.
     */
    public Vector<Doodle> getDoodles() {
        return mDoodlesForFilter;
    }

    /**
     * Delete all doddles.
     */
    public void clearDoodles() {
        // The open doodle is kept but its path emptied, so an ongoing gesture goes on without
        // earlier points. The filter's own list is not changed here.
        mDoodlesForFilter.clear();
        if (mDoodleForFilter != null) {
            mDoodleForFilter.clearPath();
        }
        mHasDoodle = false;
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Clear all doodles and notifying listener when ImageShow is invisible.
        if (visibility == View.GONE) {
            // Only GONE clears. INVISIBLE keeps the doodles.
            clearDoodles();
            if (null != mOnDoodleChangeListener) {
                mOnDoodleChangeListener.onDoodleFinished();
            }
        }
    }

    /**
     * Moves the point into bounds-relative space, then scales by format over bounds size. For
     * example, with bounds 400x200 at (0,0) the format is 1x0.5, so a touch at (200,100) gives
     * (200*1/400, 100*0.5/200) = (0.5, 0.25).
     */
    protected void mapPhotoPointForFilter(float x, float y, PointF dst) {
        float pX = x - mImageBounds.left;
        float pY = y - mImageBounds.top;
        float[] format = new float[2];
        float w = 1.0f;
        float h = 1.0f;
        if (getFormatSize(format)) {
            w = format[0];
            h = format[1];
        }
        pX *= w;
        pY *= h;
        pX /= mImageBounds.width();
        pY /= mImageBounds.height();
        dst.set(pX, pY);
    }

    /**
     * @return true if there is a doodle effect.
     */
    public boolean hasDoodle() {
        return mHasDoodle;
    }

    /**
     * The longer bounds side becomes 1 and the other keeps the ratio. For example, 300x600 gives
     * w=0.5 and h=1. Empty bounds give 1x1. It returns false only for a missing or wrongly sized
     * array.
     */
    private boolean getFormatSize(float[] size) {
        if(null == size || size.length != 2){
            return false;
        }

        float w = 1.0f;
        float h = 1.0f;
        if (mImageBounds != null && mImageBounds.width() > 0 && mImageBounds.height() > 0) {
            if (mImageBounds.width() > mImageBounds.height()) {
                w = 1.0f;
                h = (float)mImageBounds.height() * 1.0f / (float)mImageBounds.width();
            } else {
                h = 1.0f;
                w = (float)mImageBounds.width() * 1.0f / (float)mImageBounds.height();
            }
        }
        size[0] = w;
        size[1] = h;
        return true;
    }

    /**
     * Switches whether the filter's apply draws anything.
     */
    public void setFilterVisibility(boolean visibility) {
        ImageFilter filter = getCurrentFilter();
        if (filter instanceof ImageFilterDoodle) {
            ((ImageFilterDoodle)filter).setVisibility(visibility);
        }
    }
}
