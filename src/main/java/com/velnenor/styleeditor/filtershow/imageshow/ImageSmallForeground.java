/*
 * Draws a small square thumbnail: it fills the background, scales an icon bitmap into a square
 * vertically centred in the view, and overlays a selection bitmap of the same bounds when
 * selected. The icon is set through setIcon before drawing.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ImageSmallForeground extends ImageSmallFilter {

    protected static final int mInnerForegroundWidth = 2;
    protected static final int mInnerForegroundColor = Color.BLACK;
    protected static final int mSelectedForegroundColor = Color.WHITE;
    protected static final float mImageScaleFactor = 3.5f;

    /**
     * Reused on every draw, so it keeps the last computed bounds between frames.
     */
    private final Rect mDestination = new Rect();
    private Bitmap bitmap;

    private int mMarginTop;

    public ImageSmallForeground(Context context) {
        super(context);
        super.setType(2);
    }

    public ImageSmallForeground(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setType(2);
    }

    public void setIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);

        if (bitmap != null) {
            // Centre a square destination vertically in the view
            mMarginTop = (getHeight() - getWidth()) / 2;
            // Example: width 100, height 140, margin 4 gives top 20 and rect (0, 20, 96, 116); a
            // view wider than tall gives a negative top.
            mDestination.set(0, mMarginTop, getWidth() - mMargin, getWidth() + mMarginTop - mMargin);
            drawImage(canvas, bitmap, mDestination);
        }

        // With no icon set, the overlay uses the previous bounds, or an empty rect if none were
        // ever computed.
        if (mIsSelected) {
            Bitmap outerBitmap = createSelectBitmap(mDestination.width(), mDestination.height());
            canvas.drawBitmap(outerBitmap, mDestination.left, mDestination.top, mPaint);
        }
    }

    /**
     * Matches only another foreground thumbnail whose image filter reports itself the same as this
     * one's.
     */
    public boolean same(ImageSmallFilter small) {
        if (small == null) {
            return false;
        }
        if (!(small instanceof ImageSmallForeground)) {
            return false;
        }
        ImageSmallForeground smallF = (ImageSmallForeground) small;
        return smallF.getImageFilter().same(getImageFilter());
    }

}
