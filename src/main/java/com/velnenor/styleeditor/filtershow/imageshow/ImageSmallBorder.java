/*
 * Draws a small border icon. It fills the view with the background color and draws the bitmap set
 * by setIcon into a square as wide as the view, centered vertically. When the icon is selected, it
 * overlays a selection bitmap of the same size.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 
 * Small selectable icon showing a border frame.
 */
public class ImageSmallBorder extends ImageSmallFilter {
    
    protected static final int mInnerBorderWidth = 2;
    
    protected static final int mInnerBorderColor = Color.BLACK;
    
    protected static final float mImageScaleFactor = 3.5f;
    
    protected static final int mSelectedBackgroundColor = Color.WHITE;
    private Bitmap bitmap = null;
    /**
     * Reused on every draw instead of allocating a new rectangle.
     */
    private final Rect mDestination = new Rect();
    
    private int mMarginTop;
    
    public ImageSmallBorder(Context context) {
        super(context);
    }
    
    public ImageSmallBorder(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    public void setIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

     /*
     * Draws the icon as a square vertically centered in the view, and the
     * selection indicator over it when selected.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);    
        
        if(bitmap != null) {
            // Centers the square vertically. With width 100, height 140 and mMargin 4, the top is
            // 20 and the rectangle is (0, 20, 96, 116), a 96 by 96 square. A view wider than it is
            // tall gives a negative top.
            mMarginTop = (getHeight() - getWidth()) / 2;
            mDestination.set(0, mMarginTop, getWidth() - mMargin, getWidth() + mMarginTop - mMargin);
            drawImage(canvas, bitmap, mDestination);
        }
        
        // With no icon set, the rectangle keeps its previous value, which is empty before any icon
        // has been drawn. The selection bitmap is created anew on each draw.
        if (mIsSelected) { // draw the selection indicator
            Bitmap selectedBitmap = 
                    createSelectBitmap(mDestination.width(), mDestination.height());
            canvas.drawBitmap(
                    selectedBitmap, 
                    mDestination.left, 
                    mDestination.top, 
                    mPaint);
        }
    }
}
