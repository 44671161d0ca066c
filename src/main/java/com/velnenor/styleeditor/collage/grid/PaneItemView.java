/*
 * Holds a pane's picture as a bitmap pre-scaled to cover the pane's width and height, with a
 * little extra margin, plus the left/top offset and picture type it is drawn with. Call
 * updateWAndH before setBitmap, because setBitmap reads the stored pane size to pick the scale.
 */
package com.velnenor.styleeditor.collage.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.styleeditor.collage.grid.model.PaneData;

/**
 * View for rendering pictures inside of PaneView items.
 */
public class PaneItemView extends View {

    protected static final int STEP = 15;
    /**
     * Added to the cover scale so the scaled bitmap is slightly larger than the pane in both
     * directions.
     */
    protected static final float SCALE_DETA = 0.1f;

    /**
     * Owned by this view: setBitmap recycles it before replacing it.
     */
    protected Bitmap mScaleBitmap = null;

    protected PaneData.PaneDataType mSrcPicType;
    protected float mPreviousX, mPreviousY;

    // variables for rendering bitmap
    protected int mWidth = 0, mHeight = 0;
    protected float mLeft, mTop;

    public PaneItemView(Context context) {
        super(context);
    }

    public PaneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaneItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateWAndH(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Picks the width-fit scale, switches to the height-fit scale if width-fit leaves the height
     * short, then adds SCALE_DETA. Example: pane 200x300, source 100x100 gives 2, then 3 because
     * 200 < 300, then 3.1, so the result is 310x310. A null source leaves no scaled bitmap.
     */
    public void setBitmap(Bitmap srcBitmap, PaneData.PaneDataType type, float left, float top) {
        if (mScaleBitmap != null) {
            mScaleBitmap.recycle();
            mScaleBitmap = null;
        }

        mSrcPicType = type;

        mLeft = left;
        mTop = top;

        if (srcBitmap != null) {
            // final scale factor
            float scale = (float) mWidth / srcBitmap.getWidth();
            if ((scale * srcBitmap.getHeight()) < mHeight) {
                scale = (float) mHeight / srcBitmap.getHeight();
            }
            scale += SCALE_DETA;

            mScaleBitmap = Bitmap.createScaledBitmap(srcBitmap,
                    (int) (srcBitmap.getWidth() * scale),
                    (int) (srcBitmap.getHeight() * scale), false);
        }
    }
}
