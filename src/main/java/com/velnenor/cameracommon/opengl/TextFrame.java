/*
 * Draws a text centred in a rect-sized bitmap and hands it to RgbFrame, which uploads it as a
 * texture on the next render.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A text drawn with a paint into a rect-sized picture.
 */
public class TextFrame extends RgbFrame {
    private final Rect mRect;
    private final Paint mPaint;

    public TextFrame(Context context, View rootView, Rect rect, Paint paint) {
        // Starts with a blank bitmap of the rect's size, at least 1x1.
        super(context, rootView, Bitmap.createBitmap(Math.max(1, rect.width()),
                Math.max(1, rect.height()), Bitmap.Config.ARGB_8888));
        mRect = rect;
        mPaint = paint;
    }

    public void setText(String text) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mRect.width()),
                Math.max(1, mRect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Centres the glyphs vertically: ascent is negative, so with a height of 100, an ascent of
        // -40 and a descent of 10 the baseline is (100+40-10)/2 = 65, and the glyphs span 25..75.
        float y = (bitmap.getHeight() - metrics.ascent - metrics.descent) / 2f;
        // A text wider than the bitmap gets a negative x, so it is clipped evenly on both sides.
        float x = (bitmap.getWidth() - mPaint.measureText(text)) / 2f;
        canvas.drawText(text, x, y, mPaint);
        // setBitmap drops the old texture so the new text is uploaded on the next render.
        setBitmap(bitmap);
    }
}
