/*
 * Draws a small icon view standing for one filter. It holds the filter and an integer type, and
 * tracks whether it is selected. It offers helpers for painting a centre-cropped image and a white
 * selection frame. A selection change repaints the view only when the state actually flips, and
 * its own onDraw fills just the background colour.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;

/**
 * A small selectable icon standing for one filter.
 */
public class ImageSmallFilter extends View {

    private static final int SELECTION_WIDTH = 4;

    protected int mMargin = 12;
    protected int mBackgroundColor = Color.BLACK;
    protected boolean mIsSelected = false;
    protected final Paint mPaint = new Paint();
    private ImageFilter mImageFilter;
    private int mType;

    public ImageSmallFilter(Context context) {
        super(context);
    }

    public ImageSmallFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageFilter(ImageFilter filter) {
        mImageFilter = filter;
    }

    public ImageFilter getImageFilter() {
        return mImageFilter;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // super.setSelected keeps the View's state in step, while this check skips the redraw when
        // the same state is set again.
        if (mIsSelected != selected) {
            mIsSelected = selected;
            invalidate();
        }
    }

    /**
     * Draws the centre square of the image scaled into destination.
     */
    public void drawImage(Canvas canvas, Bitmap image, Rect destination) {
        // Crops the largest centred square before scaling, so the icon is not distorted: a 400x300
        // image gives side 300 and source (50, 0, 350, 300).
        int w = image.getWidth();
        int h = image.getHeight();
        int side = Math.min(w, h);
        Rect source = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        canvas.drawBitmap(image, source, destination, mPaint);
    }

    /**
     * @return a frame of the given size: a white border around a clear middle
     */
    public Bitmap createSelectBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SELECTION_WIDTH);
        // The stroke is centred on the rectangle's edge, so insetting by half of SELECTION_WIDTH
        // keeps the whole 4-pixel border inside the bitmap.
        canvas.drawRect(SELECTION_WIDTH / 2f, SELECTION_WIDTH / 2f,
                width - SELECTION_WIDTH / 2f, height - SELECTION_WIDTH / 2f, paint);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
    }
}
