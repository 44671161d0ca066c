/*
 * Draws an image button with a text in a white frame and a filled triangle in its lower right
 * corner, and sizes itself around the text. The four static sizes are shared by every instance and
 * read on each measure and draw, so a change shows on each button's next layout or redraw. setText
 * asks for both a new layout and a redraw because the text decides the measured size as well as
 * the picture.
 */
package com.velnenor.styleeditor.filtershow.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button showing a text in a frame, with a small triangle in its lower right corner that marks
 * it as opening a menu. The sizes are shared by all such buttons.
 */
public class FramedTextButton extends ImageButton {

    private static int sTextSize = 24;
    private static int sTextPadding = 20;
    private static int sTrianglePadding = 2;
    private static int sTriangleSize = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTrianglePath = new Path();
    private String mText = null;

    public static void setTextSize(int textSize) {
        sTextSize = textSize;
    }

    public static void setTextPadding(int textPadding) {
        sTextPadding = textPadding;
    }

    public static void setTrianglePadding(int trianglePadding) {
        sTrianglePadding = trianglePadding;
    }

    public static void setTriangleSize(int triangleSize) {
        sTriangleSize = triangleSize;
    }

    public FramedTextButton(Context context) {
        super(context);
    }

    public FramedTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mText != null) {
            mPaint.setTextSize(sTextSize);
            // The size the text needs is raised to at least what the image button measured, then
            // resolveSize fits it to the parent's constraints. With the default sizes and a text
            // 100 pixels wide, the width is 100 + 2 * (20 + 30) = 200 and the height is 24 + 2 *
            // (20 + 2) = 68.
            int w = (int) mPaint.measureText(mText) + 2 * (sTextPadding + sTriangleSize);
            int h = sTextSize + 2 * (sTextPadding + sTrianglePadding);
            setMeasuredDimension(resolveSize(Math.max(w, getMeasuredWidth()), widthMeasureSpec),
                    resolveSize(Math.max(h, getMeasuredHeight()), heightMeasureSpec));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(isPressed() ? Color.LTGRAY : Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        // Insetting by 1 keeps the 2-pixel stroke inside the view. The frame, triangle and text
        // share one paint colour, which is light grey while pressed.
        canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mTrianglePath.reset();
        mTrianglePath.moveTo(w - sTrianglePadding, h - sTrianglePadding - sTriangleSize);
        mTrianglePath.lineTo(w - sTrianglePadding, h - sTrianglePadding);
        mTrianglePath.lineTo(w - sTrianglePadding - sTriangleSize, h - sTrianglePadding);
        mTrianglePath.close();
        canvas.drawPath(mTrianglePath, mPaint);
        if (mText != null) {
            mPaint.setTextSize(sTextSize);
            float textWidth = mPaint.measureText(mText);
            float x = (w - textWidth) / 2;
            // Ascent is negative, so this puts the middle of the text at the middle of the view:
            // with h 68, ascent -22 and descent 6, the baseline is (68 + 22 - 6) / 2 = 42.
            float y = (h - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mText, x, y, mPaint);
        }
    }
}
