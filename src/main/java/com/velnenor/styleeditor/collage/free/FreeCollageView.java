package com.velnenor.styleeditor.collage.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.styleeditor.collage.free.model.FreeCollage;
import com.velnenor.styleeditor.collage.free.model.ImageLayer;
import com.velnenor.styleeditor.collage.free.model.Layer;

/**
 * Constructed only in code with a non-null collage, so the XML-inflation constructors are not
 * provided.
 */
@SuppressLint("ViewConstructor")
public class FreeCollageView extends View implements Handler.Callback {

    private static final String TAG = FreeCollageView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int INVALID_SELECTION = -1;

    private int mRawWidth;
    private int mRawHeight;

    private final Paint mBitmapPaint = new Paint();

    private final FreeCollage mFreeCollage;

    private int mSelectedLayer = INVALID_SELECTION;

    /**
     * Turns on anti-aliasing and bitmap filtering for every draw on the canvas and clears no
     * flags, because the first argument is 0.
     */
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    private final FreeCollage.FreeCollageListener mContentListener = new FreeCollage.FreeCollageListener() {

        @Override
        public void onFreeCollageUpdated() {
            invalidate();
        }
    };

    public FreeCollageView(Context context, FreeCollage content) {
        super(context);
        if (content == null) {
            throw new IllegalArgumentException("content must not be null");
        }

        mFreeCollage = content;
    }

    /**
     * The view listens to the collage only while attached, so a detached view is not kept alive by
     * the collage's listener list.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFreeCollage.addListener(mContentListener);
    }

    @Override
    public void onDetachedFromWindow() {
        mFreeCollage.removeListener(mContentListener);
        super.onDetachedFromWindow();
    }

    public void setSize(int width, int height) {
        mRawHeight = height;
        mRawWidth = width;
    }

    /**
     * Ignores the parent's measure specs. The view measures 0x0 until setSize has been called.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mRawWidth, mRawHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layerCount = mFreeCollage.getLayerCount();

        // Set paint flags
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        mBitmapPaint.setAntiAlias(true);

        // The background layer, if any, is painted first
        Layer bkgrLayer = mFreeCollage.getBackgroundLayer();
        if (bkgrLayer != null) {
            bkgrLayer.draw(canvas, mBitmapPaint);
        }

        // Draw all layers
        for (int index = 0; index < layerCount; index++) {
            // Every entry in the layer list must be an ImageLayer, or this cast throws. The
            // background layer is held separately and is never in this list.
            ImageLayer layer = (ImageLayer) mFreeCollage.getLayer(index);
            // The layer's draw must come before the selector, delete or border calls, because draw
            // caches the matrix values those calls translate by.
            layer.draw(canvas, mBitmapPaint);
            if (getSelectedLayerIndex() == index) {
                layer.drawSelector(canvas);
                layer.drawDelete(canvas);
            } else {
                layer.drawBorder(canvas);
            }
        }
    }

    /**
     * Enable select mode, which means the layer chosen should be moved to the
     * highest z-order position
     *
     * @param layerIndex index of the layer to select
     */
    public void enterSelectMode(int layerIndex) {
        // moveLayerTop returns the new top index, so the selection always ends up as
        // getLayerCount() - 1. On an empty collage this is -1, which means no selection.
        mSelectedLayer = mFreeCollage.moveLayerTop(layerIndex);
        invalidate();
    }

    /**
     * Cancel the select mode
     */
    public void exitSelectMode() {
        mSelectedLayer = INVALID_SELECTION;
        invalidate();
    }

    /**
     * Cancel the select mode without refreshing the view
     */
    public void exitSelectModeWithoutRefresh() {
        mSelectedLayer = INVALID_SELECTION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        /*
         * When in select mode, give selected layer a chance to handle the
         * touch. This is to avoid changing selected layer by simply touching
         * within another layer.
         */
        if (inSelectMode()) {
            // An unhandled event falls through to normal selection, so a down outside the selected
            // layer can select another layer or clear the selection.
            if (delegateTouchToSelectedLayer(event)) {
                return true;
            }
        }

        final int action = event.getActionMasked();
        switch (action) {
            // After the selection update this case falls through to the shared break.
            case MotionEvent.ACTION_DOWN:

                // Check each layer, if user touches one of them
                int selectIndex = downOnImage(event.getX(), event.getY());
                if (selectIndex == INVALID_SELECTION) {
                    // Only exits when something is selected, which avoids a redundant invalidate.
                    if (getSelectedLayerIndex() != -1) {
                        exitSelectMode();
                    }
                } else if (selectIndex != getSelectedLayerIndex()) {
                    enterSelectMode(selectIndex);
                }

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Handles a touch event for the highlighted layer. Refreshes the view if
     * the layer is an image layer. Returns true if the touch was handled.
     *
     * @param event The touch event.
     * @return Boolean
     */
    private boolean delegateTouchToSelectedLayer(MotionEvent event) {
        boolean handled = false;
        // mSelectedLayer must still be a valid index here. Removing layers without exiting select
        // mode makes this lookup throw.
        Layer l = mFreeCollage.getLayer(mSelectedLayer);
        if (l instanceof ImageLayer) {
            ImageLayer layer = (ImageLayer) l;
            if (layer.touchInArea(event, true)) {
                handled = layer.handleTouch(event);
            }
            // Redraws after every delegated event, handled or not, since a move, scale or rotate
            // may have changed the layer.
            invalidate();
        }
        return handled;
    }

    /**
     * Return the index of the topmost selectable layer which the down
     * event occurred on
     *
     * @param x x position
     * @param y y position
     * @return the index of the layer, or INVALID_SELECTION if none
     */
    private int downOnImage(float x, float y) {
        // Walks from the top of the z-order down, so the topmost layer under the point wins.
        for (int index = mFreeCollage.getLayerCount() - 1; index >= 0; index--) {
            Layer layer = mFreeCollage.getLayer(index);
            if (!layer.isSelectable()) {
                // This layer can't be selected, only way is to go around.
                continue;
            }
            if (layer.converges(x, y)) {
                return index;
            }
        }
        return INVALID_SELECTION;
    }

    /**
     * Check if in select mode.
     *
     * @return true if in select mode.
     */
    public boolean inSelectMode() {
        return mSelectedLayer != INVALID_SELECTION;
    }

    /**
     * Return the selected layer index.
     *
     * @return the index of selected layer.
     */
    public int getSelectedLayerIndex() {
        return mSelectedLayer;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.arg1 carries the layer index to select.
        enterSelectMode(msg.arg1);
        return true;
    }
}
