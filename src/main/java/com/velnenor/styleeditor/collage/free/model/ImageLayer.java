/*
 * A bitmap layer that the user can drag, pinch-scale and rotate, drawn with a white border or
 * highlight outline, an optional centre plus button and a corner delete button. draw must run
 * before drawSelector, drawBorder or drawDelete, because it caches the matrix values and rebuilds
 * the border path those helpers read. handleTouch passes each event to the scale and rotation
 * detectors, keeps the previous pointer position across events, and on a short single tap
 * broadcasts the layer id for the plus or delete button. touchInArea decides on the down event
 * whether a gesture belongs to this layer.
 */
package com.velnenor.styleeditor.collage.free.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.utils.RotationGestureDetector;

public class ImageLayer extends Layer {

    private static final String TAG = ImageLayer.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String LAYER_ID = "id";
    /**
     * Both actions are sent from handleTouch as broadcasts, each carrying getId() under the
     * LAYER_ID extra.
     */
    public static final String REPLACE_NEW_FOR_FREE = "com.velnenor.photoeditor.collage.free.replaceWithNew";
    public static final String DELETE_LAYER = "com.velnenor.photoeditor.collage.free.deleteLayer";
    private static final float INVALID_COORDINATE = -1;
    private static final float TOUCH_TOLERANCE_DP = 15;
    /**
     * Computed in the constructor from TOUCH_TOLERANCE_DP and screen density; at density 2 it is
     * 15 * 2 + 0.5 = 30.5 pixels of travel before a touch stops counting as a single click.
     */
    private final float TOUCH_TOLERANCE;
    private static final int BORDER_WIDTH = 5;
    /**
     * Position of the previous event, overwritten at the end of every handleTouch call and used
     * for move deltas and the tolerance check.
     */
    private float mOldX = INVALID_COORDINATE;
    private float mOldY = INVALID_COORDINATE;

    /**
     * Reset to true on down, up, cancel and pointer changes; the next move only records its
     * position, so no delta is taken across a change of pointers.
     */
    private boolean mFirstMove = true;
    private boolean mSingleClick = true;
    private long mTouchDownStart = 0;
    private long mPreTouchUp = 0;
    /**
     * Filled by draw from the layer matrix; only the translation entries are read by the drawing
     * helpers.
     */
    private final float[] mMatrixValues = new float[9];

    private Path mBorderPath = new Path();
    private Paint mPaint = new Paint();
    private Context mContext;

    private final ScaleGestureDetector mScaleDetector;
    private final RotationGestureDetector mRotationDetector;
    private final Drawable mDeleteDrawable;
    private final Drawable mPlusDrawable;

    private int mHightLightColor;

    public ImageLayer(Context context, Bitmap original, float x, float y, float angle, float scaleFactor,
            int id, int targetWidth, int targetHeight, boolean forAddnew) {
        super(original, x, y, angle, scaleFactor, id, targetWidth, targetHeight);
        mContext = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));

        mRotationDetector = new RotationGestureDetector(new RotationGestureListener(this));

        // Marks the new layer dirty, so the collage's isDirty reports a change until layers are
        // reset.
        mIsDirty = true;

        Resources res = context.getResources();
        mDeleteDrawable = res.getDrawable(R.drawable.collage_delete);

        mPlusDrawable = res.getDrawable(R.drawable.collage_plus);

        mForAddNew = forAddnew;
        float scale = res.getDisplayMetrics().density;
        TOUCH_TOLERANCE = (TOUCH_TOLERANCE_DP * scale + 0.5f);

        mPaint.setStrokeWidth(BORDER_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // Highlight color from a platform resource package
        mHightLightColor = res.getColor(33947651);
    }


    /**
     * The matrix snapshot and border path are refreshed here on every draw, which keeps the
     * selector, border and delete button in step with the latest move, scale or rotation.
     */
    @Override
    public void draw(Canvas canvas, Paint bitmapPaint) {
        super.draw(canvas, bitmapPaint);

        getMatrix().getValues(mMatrixValues);

        calculateBorderPath();
        if (mForAddNew) {
            drawPlus(canvas);
        }
    }

    /**
     * The rectangle is in layer-local space starting at the origin, because callers translate and
     * rotate the canvas before drawing it; a 200x100 image at scale 1.5 gives 0,0 to 300,150.
     */
    private void calculateBorderPath() {
        mBorderPath.rewind();
        float left = 0;
        float top = 0;
        float right = left + mWidth * getScaleFactor();
        float bottom = top + mHeight * getScaleFactor();
        mBorderPath.addRect(left, top, right, bottom, Path.Direction.CW);
    }

    /**
     * The canvas is translated to the layer's matrix translation and rotated about that point, so
     * the path lines up with the drawn bitmap.
     */
    @Override
    public void drawSelector(Canvas canvas) {
        canvas.save();
        canvas.translate(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
        canvas.rotate(getRotationAngle());
        mPaint.setColor(mHightLightColor);
        canvas.drawPath(mBorderPath, mPaint);
        canvas.restore();
    }

    /**
     * Drawn for layers that are not selected, using the same transform as drawSelector but in
     * white.
     */
    public void drawBorder(Canvas canvas) {
        canvas.save();
        canvas.translate(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
        canvas.rotate(getRotationAngle());
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mBorderPath, mPaint);
        canvas.restore();
    }

    /**
     * The button is centred on the scaled image; for 200x100 at scale 1.5 with a radius of 24 it
     * spans 126,51 to 174,99.
     */
    private void drawPlus(Canvas canvas) {
        int cx = (int) (mWidth * getScaleFactor() / 2);
        int cy = (int) (mHeight * getScaleFactor() / 2);
        int plusBtnRadius = mContext.getResources().getDimensionPixelSize(R.dimen.plus_btn_radius);
        mPlusDrawable.setBounds(
                cx - plusBtnRadius,
                cy - plusBtnRadius,
                cx + plusBtnRadius,
                cy + plusBtnRadius);
        canvas.save();
        canvas.translate(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
        canvas.rotate(getRotationAngle());
        mPlusDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * The box is 2 * radius wide and offset so it overhangs the top-right corner; with a scaled
     * width of 300 and a radius of 30 the bounds are 260,-20 to 320,40.
     */
    public void drawDelete(Canvas canvas) {
        int right = (int) (mWidth * getScaleFactor() + 0.5f);
        int delBtnRadius = mContext.getResources().getDimensionPixelSize(R.dimen.delete_btn_radius);
        mDeleteDrawable.setBounds(
                right - 4 * delBtnRadius / 3,
                -2 * delBtnRadius / 3,
                right + 2 * delBtnRadius / 3,
                4 * delBtnRadius / 3);
        canvas.save();
        canvas.translate(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
        canvas.rotate(getRotationAngle());
        mDeleteDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Only the down event is tested. Every later action returns true, so a gesture that starts on
     * the layer keeps reaching it. When selected, the delete zone counts even though it overhangs
     * the image edge.
     */
    public boolean touchInArea(MotionEvent event, boolean selected) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (selected && clickOnDeleteBtn(event)) {
                    return true;
                }
                return converges(x, y);
            default:
                return true;
        }

    }

    /**
     * Both gesture detectors see every event before the switch, and the method returns true for
     * every action.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
        }
        if (mRotationDetector != null) {
            mRotationDetector.onTouchEvent(event);
        }
        long tapTimeOut = ViewConfiguration.getTapTimeout();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mFirstMove = true;
                mTouchDownStart = System.currentTimeMillis();
                // A down that follows the previous up within the key-repeat delay is treated as a
                // repeated tap, not a single click.
                if (mTouchDownStart - mPreTouchUp < ViewConfiguration.getKeyRepeatDelay()) {
                    mSingleClick = false;
                } else {
                    mSingleClick = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Travel beyond the tolerance, or a second finger, cancels the pending click.
                if (Math.abs(x - mOldX) > TOUCH_TOLERANCE || Math.abs(y - mOldY) > TOUCH_TOLERANCE
                        || event.getPointerCount() > 1) {
                    mSingleClick = false;
                }
                if (mFirstMove) {
                    mFirstMove = false;
                    break;
                }
                // While a pinch or rotation is in progress, dragging is suppressed so the layer is
                // not translated as well.
                if (mScaleDetector != null && mScaleDetector.isInProgress()) {
                    break;
                }
                if (mRotationDetector != null && mRotationDetector.isInProgress()) {
                    break;
                }
                move(x - mOldX, y - mOldY);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mFirstMove = true;
                mPreTouchUp = System.currentTimeMillis();
                // Only ACTION_UP within the tap timeout fires a button. The plus button is checked
                // first when it is shown, and otherwise the delete button is checked.
                if (action == MotionEvent.ACTION_UP && mSingleClick
                        && (mPreTouchUp - mTouchDownStart <= tapTimeOut)) {
                    if (mForAddNew && clickOnPlusBtn(event)) {
                        Intent i = new Intent(REPLACE_NEW_FOR_FREE);
                        i.putExtra(LAYER_ID, getId());
                        mContext.sendBroadcast(i);
                    } else if (clickOnDeleteBtn(event)) {
                        Intent i = new Intent(DELETE_LAYER);
                        i.putExtra(LAYER_ID, getId());
                        mContext.sendBroadcast(i);
                    }
                }
                break;
            // A change in finger count rules out a click and restarts the move baseline.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                mSingleClick = false;
                mFirstMove = true;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }

        // Saved even for cancel or outside events, so the next delta is measured from the latest
        // position.
        mOldX = x;
        mOldY = y;

        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * The touch offset from the unscaled image centre is rotated by the negative angle; mapVectors
     * ignores translation, so only rotation applies. It is then divided by the scale and tested
     * against a square of half-side 1.2 * radius, for example 24 for a radius of 20. It also
     * requires ACTION_UP, a bitmap and a fresh tap-timeout check.
     */
    private boolean clickOnPlusBtn(MotionEvent event) {
        boolean isClick = false;
        long tapTimeOut = ViewConfiguration.getTapTimeout();
        if (mForAddNew && mBitmap != null
                && event.getAction() == MotionEvent.ACTION_UP) {
            long touchUpPeriod = System.currentTimeMillis();
            if (touchUpPeriod - mTouchDownStart <= tapTimeOut) {
                float clickX = event.getX();
                float clickY = event.getY();
                int plusBtnRadius = mContext.getResources().getDimensionPixelSize(
                        R.dimen.plus_btn_radius);
                float xCenter = mX + mWidth / 2.0f;
                float yCenter = mY + mHeight / 2.0f;

                float[] touch = {
                        clickX - xCenter, clickY - yCenter
                };
                Matrix m = new Matrix();
                m.setRotate(-getRotationAngle(), xCenter, yCenter);
                m.mapVectors(touch);

                float scaleFactor = getScaleFactor();
                float clickXRotSc = touch[0] * (1 / scaleFactor) + xCenter;
                float clickYRotSc = touch[1] * (1 / scaleFactor) + yCenter;
                float touchRadiusSc = plusBtnRadius * 1.2f;

                if (clickXRotSc >= xCenter - touchRadiusSc && clickXRotSc <= xCenter + touchRadiusSc
                        && clickYRotSc >= yCenter - touchRadiusSc
                        && clickYRotSc <= yCenter + touchRadiusSc) {
                    isClick = true;
                }
            }

        }
        return isClick;
    }

    /**
     * The same inverse rotate-and-scale mapping is used, then the point is tested against a square
     * of half-side 1.6 * radius (48 for a radius of 30) around the unscaled top-right corner mX +
     * mWidth, mY.
     */
    public boolean clickOnDeleteBtn(MotionEvent event) {
        float clickX = event.getX();
        float clickY = event.getY();

        int delBtnRadius = mContext.getResources().getDimensionPixelSize(
                R.dimen.delete_btn_radius);
        float xCenter = mX + mWidth / 2.0f;
        float yCenter = mY + mHeight / 2.0f;

        float[] touch = {
                clickX - xCenter, clickY - yCenter
        };
        Matrix m = new Matrix();
        m.setRotate(-getRotationAngle(), xCenter, yCenter);
        m.mapVectors(touch);

        float scaleFactor = getScaleFactor();
        float clickXRotSc = touch[0] * (1 / scaleFactor) + xCenter;
        float clickYRotSc = touch[1] * (1 / scaleFactor) + yCenter;
        float viewRightTopX = mX + mWidth;
        float viewRightTopY = mY;

        float touchRadiusSc = delBtnRadius * 1.6f;
        if (clickXRotSc >= viewRightTopX - touchRadiusSc
                && clickXRotSc <= viewRightTopX + touchRadiusSc
                && clickYRotSc >= viewRightTopY - touchRadiusSc
                && clickYRotSc <= viewRightTopY + touchRadiusSc) {
            return true;
        }
        return false;
    }
}
