/*
 * Draws one pane of a grid collage and lets the user pan and pinch-zoom the picture inside it. For
 * a PICTURE pane, the pane's shape is filled into an offscreen layer, and the scaled bitmap is
 * composited over it with SRC_IN so the picture is cut to the shape. An empty CROSS pane shows a
 * gray shape with a plus icon instead. Drags shift mLeft and mTop, pinches change mScaleFactor and
 * recenter the picture, and each change is reported through the pane data callback.
 * setImageElement and setPaneDataCallback must be called first, because mPosInfo and the callback
 * are used without null checks.
 */
package com.velnenor.styleeditor.collage.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.ImageElement;
import com.velnenor.styleeditor.collage.grid.model.GridCollageAdapter;
import com.velnenor.styleeditor.collage.grid.model.PaneData;

/**
 * Display each grid item pane
 */
public class GridPaneItemView extends PaneItemView {

    private static final String TAG = GridPaneItemView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Pinch zoom keeps the picture between its fitted size and three times that.
     */
    private static final float MAX_SCALE_FACTOR = 3.0f;
    private static final float MIN_SCALE_FACTOR = 1.0f;
    // Offset in pixels between the pane coordinates and the drawing coordinates
    private static final int LINE_OFFSET = 3;
    // Threshold that a move has to exceed before the picture is panned
    private static final float MOVE_THRESHOLD = 15.0f;
    private final ScaleGestureDetector mScaleDetector;

    private float mScaleFactor = 1.0f;
    private ImageElement mPosInfo;
    private Paint mAlphaP;
    private Paint mPaint;
    private Bitmap mPlus;
    private Bitmap mDelete;
    private GridCollageAdapter.UpdatePaneDataCallback mPaneDataCallback;
    private boolean mFlagForScreenshot = false;
    private boolean mMoveActive = false;

    private boolean mFocus = false;
    private int mHighLightColor;

    private boolean mGetSaveBitmapFlag = false;

    /**
     * Constructs a paneView based on item width and height
     *
     * @param context the context from view
     * @param width each item width
     * @param height each item height
     */
    public GridPaneItemView(Context context, int width, int height) {
        super(context);
        // Field initializers run before this constructor body, so mScaleListener already exists
        // here.
        mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
        updateWAndH(width, height);
        mAlphaP = new Paint();
        mAlphaP.setAntiAlias(true);
        mAlphaP.setDither(true);
        mAlphaP.setStyle(Paint.Style.STROKE);
        mAlphaP.setStrokeJoin(Paint.Join.ROUND);
        mAlphaP.setStrokeCap(Paint.Cap.ROUND);
        // SRC_IN keeps source pixels only where the destination already has alpha. The picture is
        // therefore drawn only inside the shape filled just before it.
        mAlphaP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // This paint is shared by the shape fill, the outlines and the icons. drawBackgroundLayer
        // changes its style and color on every call.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6f);
        mPlus = BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_plus);
        mDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_delete);
        mHighLightColor = context.getResources().getColor(R.color.collage_snap_white);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the parent draws this pane into its own canvas, the offscreen layer must cover the
        // parent's whole area rather than this view's size.
        int canvasWidth = (mGetSaveBitmapFlag) ? mPosInfo.getParentWidth() : mWidth;
        int canvasHeight = (mGetSaveBitmapFlag) ? mPosInfo.getParentHeight() : mHeight;
        // The offscreen layer isolates the SRC_IN compositing from whatever is already on the
        // canvas. restoreToCount at the end blends the result back.
        int reg = canvas.saveLayer(0, 0, canvasWidth, canvasHeight,
                null, Canvas.ALL_SAVE_FLAG);

        if (mScaleBitmap != null && mSrcPicType == PaneData.PaneDataType.PICTURE) {
            // The red fill serves as the shape mask that the bitmap is composited into.
            drawBackgroundLayer(canvas, Paint.Style.FILL, Color.RED);
            canvas.save();
            canvas.scale(mScaleFactor, mScaleFactor);
            if (mGetSaveBitmapFlag) {
                // The position is divided by mScaleFactor because the canvas is already scaled.
                // After scaling, the pane still lands at its real pixel offset in the parent.
                canvas.translate(mPosInfo.getPositionRectFForDraw().left / mScaleFactor,
                        mPosInfo.getPositionRectFForDraw().top / mScaleFactor);
            }
            // mLeft and mTop are fractions of the scaled bitmap size. In scaled canvas units, the
            // x offset reduces to mLeft times the bitmap width. For example, mLeft -0.25 with a
            // 200 px bitmap at scale 2 is -50 units, which is -100 px on screen.
            canvas.drawBitmap(mScaleBitmap,
                    mLeft * (mScaleBitmap.getWidth() * mScaleFactor) / mScaleFactor,
                    mTop * (mScaleBitmap.getHeight() * mScaleFactor) / mScaleFactor, mAlphaP);
            canvas.restore();
            if (mFocus && mPosInfo.getDeleteRect() != null) {
                canvas.save();
                translateCanvas(canvas);
                canvas.drawBitmap(mDelete, null, mPosInfo.getDeleteRect(), mPaint);
                canvas.restore();
            }
            // A focused pane gets the highlight outline instead of the white stroke.
            if (mPosInfo.hasStroke() && !mFocus) {
                drawBackgroundLayer(canvas, Paint.Style.STROKE, Color.WHITE);
            } else if (mFocus) {
                drawBackgroundLayer(canvas, Paint.Style.STROKE, mHighLightColor);
            }
        } else if (!mFlagForScreenshot && mSrcPicType == PaneData.PaneDataType.CROSS) {
            drawBackgroundLayer(canvas, Paint.Style.FILL, Color.GRAY);
            if (mPosInfo.getPlusRect() != null) {
                canvas.save();
                translateCanvas(canvas);
                canvas.drawBitmap(mPlus, null, mPosInfo.getPlusRect(), mPaint);
                canvas.restore();
            }
        }

        canvas.restoreToCount(reg);
    }

    /**
     * draw bitmap called by parent
     *
     * @param canvas the root canvas from parentView
     */
    public void drawByParent(Canvas canvas) {
        // The flag must be reset afterwards, so that ordinary view draws use the view's own size
        // and coordinates again.
        mGetSaveBitmapFlag = true;
        onDraw(canvas);
        mGetSaveBitmapFlag = false;
    }

    /**
     * Set focus
     *
     * @param focus focus value
     */
    public void setFocus(boolean focus) {
        if (mSrcPicType == PaneData.PaneDataType.PICTURE) {
            mFocus = focus;
            invalidate();
        }
    }

    /**
     * Change pane's focus and update view
     */
    public void changeFocus() {
        if (mSrcPicType == PaneData.PaneDataType.PICTURE) {
            mFocus = !mFocus;
            invalidate();
        }
    }

    /**
     * Set callback between view and model
     *
     * @param callback callback
     */
    public void setPaneDataCallback(GridCollageAdapter.UpdatePaneDataCallback callback) {
        mPaneDataCallback = callback;
    }

    /**
     * Set bitmap
     *
     * @param srcBitmap origin bitmap
     * @param picType   pane data type
     * @param scale     bitmap scale
     * @param left      bitmap left
     * @param top       bitmap top
     * @param needUpdateDefaultLAndT need to update default left and top
     */
    public void setBitmap(Bitmap srcBitmap, PaneData.PaneDataType picType, float scale, float left,
            float top, boolean needUpdateDefaultLAndT) {
        // Loading a new bitmap always drops focus, so the delete icon is hidden until the pane is
        // selected again.
        resetStatus();
        super.setBitmap(srcBitmap, picType, left, top);
        mScaleFactor = scale;
        if (mScaleBitmap != null && needUpdateDefaultLAndT) {
            // This centers the scaled bitmap in the pane. With a 300 px pane and a 200 px bitmap
            // at scale 2 (400 px), it gives (0.75 - 1) / 2 = -0.125, which is 50 px hanging over
            // each side.
            mLeft = (mWidth / (mScaleBitmap.getWidth() * mScaleFactor) - 1) / 2;
            mTop = (mHeight / (mScaleBitmap.getHeight() * mScaleFactor) - 1) / 2;
            mPaneDataCallback.onMove(mLeft, mTop, mPosInfo.getId(), true);
        }
        if (mScaleBitmap != null) {
            // Clamps both the centered position and a caller-given position into the allowed
            // range.
            adjustLeftAndTop();
        }
    }

    private void translateCanvas(Canvas canvas) {
        // Moves from parent-space shape coordinates into this view's space, shifted by
        // LINE_OFFSET.
        canvas.translate(-mPosInfo.getPositionRectFForDraw().left + LINE_OFFSET,
                -mPosInfo.getPositionRectFForDraw().top + LINE_OFFSET);
    }

    private int[] translateCoordinate(int x, int y) {
        // Applies the inverse of the LINE_OFFSET shift in translateCanvas, so touch points can be
        // compared with the delete and plus rectangles.
        return new int[]{x - LINE_OFFSET,
                y - LINE_OFFSET};
    }

    private void resetStatus() {
        mFocus = false;
    }

    /**
     * Set this bitmap for screenshot
     *
     * @param flag for screenshot
     */
    public void setFlagForScreenshot(boolean flag) {
        mFlagForScreenshot = flag;
    }

    private void drawBackgroundLayer(Canvas canvas, Paint.Style style, int color) {
        canvas.save();
        if (mGetSaveBitmapFlag) {
            // When drawn by the parent, the pane position is added first. This cancels the
            // subtraction in translateCanvas and leaves only LINE_OFFSET.
            canvas.translate(mPosInfo.getPositionRectFForDraw().left,
                    mPosInfo.getPositionRectFForDraw().top);
        }
        mPaint.setStyle(style);
        mPaint.setColor(color);
        translateCanvas(canvas);
        switch (mPosInfo.getType()) {
            case RECT:
                canvas.drawRect(mPosInfo.getRectF(), mPaint);
                break;
            case OVAL:
                canvas.drawOval(mPosInfo.getRectF(), mPaint);
                break;
            case CIRCLE:
                ImageElement.Circle circle = mPosInfo.getCircle();
                canvas.drawCircle(circle.mCenterX, circle.mCenterY, circle.mRadius, mPaint);
                break;
            // Polygons and paths are both drawn from the element's path. Unlisted shape types draw
            // nothing.
            case POLYGON:
            case PATH:
                canvas.drawPath(mPosInfo.getPath(), mPaint);
                break;
            default:
                break;
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (mScaleBitmap == null) {
            return ret;
        }
        // Converts the touch into the same pane-local space that the shapes and pan values use.
        event.offsetLocation(LINE_OFFSET - mPosInfo.getPositionRectF().left,
                LINE_OFFSET - mPosInfo.getPositionRectF().top);
        // The scale detector sees every event, including moves, so a pinch and a pan can both
        // react to the same move event.
        mScaleDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            if (mMoveActive) {
                // mPreviousX is stored as a fraction of the scaled width, so it is multiplied back
                // to pixels to test the 15 px threshold. Smaller moves are ignored and the anchor
                // stays put.
                if ((Math.abs(mPreviousX * (mScaleBitmap.getWidth() * mScaleFactor)
                        - event.getX()) > MOVE_THRESHOLD)
                    || (Math.abs(mPreviousY * (mScaleBitmap.getHeight() * mScaleFactor)
                        - event.getY()) > MOVE_THRESHOLD)) {

                    // Adds the move as a fraction of the scaled size. With a 400 px scaled width,
                    // a move from x 100 (0.25) to x 120 (0.30) adds 0.05 to mLeft, which is 20 px.
                    mLeft -= mPreviousX - event.getX() / (mScaleBitmap.getWidth() * mScaleFactor);
                    mTop -= mPreviousY - event.getY() / (mScaleBitmap.getHeight() * mScaleFactor);
                    mPreviousX = event.getX() / (mScaleBitmap.getWidth() * mScaleFactor);
                    mPreviousY = event.getY() / (mScaleBitmap.getHeight() * mScaleFactor);
                    adjustLeftAndTop();
                    mPaneDataCallback.onMove(mLeft, mTop, mPosInfo.getId(), false);
                    invalidate();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the pane's shape goes to the superclass, and no pan starts.
            if (!mPosInfo.contains(event.getX(), event.getY())) {
                ret = super.onTouchEvent(event);
            } else {
                mMoveActive = true;
                mPreviousX = event.getX() / (mScaleBitmap.getWidth() * mScaleFactor);
                mPreviousY = event.getY() / (mScaleBitmap.getHeight() * mScaleFactor);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mMoveActive) {
                // Clearing the anchor on release means the next drag must begin with ACTION_DOWN
                // inside the shape.
                mPreviousX = 0;
                mPreviousY = 0;
                mMoveActive = false;
            }
        }

        return ret;
    }

    /**
     * Process delete event
     *
     * @param x x
     * @param y y
     * @return result
     */
    public boolean handleDeleteEvent(int x, int y) {
        // Returns true only for a focused PICTURE pane when the point, shifted by LINE_OFFSET,
        // lies inside the delete rectangle. The empty branch keeps the initial true.
        boolean result = true;
        int[] xy = translateCoordinate(x, y);
        if (mPosInfo == null || mPosInfo.getDeleteRect() == null) {
            result = false;
        } else if (mSrcPicType == PaneData.PaneDataType.PICTURE
                    && mFocus && mPosInfo.getDeleteRect().contains(xy[0], xy[1])) {
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Process cross event
     *
     * @param x x
     * @param y y
     * @return result
     */
    public boolean handleCrossEvent(int x, int y) {
        // Returns true only for a CROSS pane when the shifted point lies inside the plus
        // rectangle.
        boolean result = true;
        int[] xy = translateCoordinate(x, y);
        if (mPosInfo == null || mPosInfo.getPlusRect() == null) {
            result = false;
        } else if (mSrcPicType == PaneData.PaneDataType.CROSS
                    && mPosInfo.getPlusRect().contains(xy[0], xy[1])) {
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Set info
     *
     * @param info info
     */
    public void setImageElement(ImageElement info) {
        mPosInfo = info;
    }

    ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Synced with mScaleFactor when each pinch begins, so scales passed to setBitmap()
            // carry over.
            float mScale = mScaleFactor;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScale = mScaleFactor;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mFlagForScreenshot) {
                    mScale *= detector.getScaleFactor();
                    mScale = Math.max(MIN_SCALE_FACTOR, Math.min(mScale, MAX_SCALE_FACTOR));
                    if (mScale - mScaleFactor > 0.001 || mScale - mScaleFactor < -0.001) {
                        mScaleFactor = mScale;
                        mPaneDataCallback.onScale(mScaleFactor, mPosInfo.getId());
                        // Each accepted scale step recenters the picture with the same formula as
                        // setBitmap, so any earlier pan is discarded.
                        mLeft = (mWidth / (mScaleBitmap.getWidth() * mScaleFactor) - 1) / 2;
                        mTop = (mHeight / (mScaleBitmap.getHeight() * mScaleFactor) - 1) / 2;
                        mPaneDataCallback.onMove(mLeft, mTop, mPosInfo.getId(), true);
                        invalidate();
                    }
                }
                return true;
            }
        };

    private void adjustLeftAndTop() {
        // The lower bound, pane size over scaled size minus one, puts the picture's far edge on
        // the pane's far edge. The upper bound of 0 puts its near edge on the near edge. For a 300
        // px pane and a 400 px scaled bitmap, mLeft stays within -0.25 to 0.
        if (mLeft < (mWidth / (mScaleBitmap.getWidth() * mScaleFactor) - 1)) {
            mLeft = mWidth / (mScaleBitmap.getWidth() * mScaleFactor) - 1;
        } else if (mLeft > 0) {
            mLeft = 0;
        }

        if (mTop < (mHeight / (mScaleBitmap.getHeight() * mScaleFactor) - 1)) {
            mTop = mHeight / (mScaleBitmap.getHeight() * mScaleFactor) - 1;
        } else if (mTop > 0) {
            mTop = 0;
        }
    }
}
