/*
 * Draws a translucent vertical gauge: a bar rises from the bottom to a fraction of the height,
 * with red lines marking the min and max fractions. The bar turns green when its top lies between
 * those lines. setPercent stores the value and redraws. Inside a FrameLayout the view can be
 * dragged, and each move shifts its margins by the raw pointer delta.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class IndicatorView extends View {

    private float mPercent;
    private Paint mPaint;
    private float mPreTouchX;
    private float mPreTouchY;
    /**
     * By default the band runs from 25% to 75% of the height, measured from the bottom.
     */
    private float mMin = 0.25f;
    private float mMax = 0.75f;

    public IndicatorView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(50, 50, 50, 50));
        mPaint = new Paint();
        mPaint.setStrokeWidth(1);
    }

    public void setMinMax(float min, float max) {
        mMin = min;
        mMax = max;
    }

    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isValidLayoutParams = false;
        ViewGroup.LayoutParams vl = getLayoutParams();
        FrameLayout.LayoutParams framelayoutParams = null;
        // Dragging works only by changing FrameLayout margins, so under any other parent, touches
        // fall back to the default View handling.
        if (vl != null && vl instanceof FrameLayout.LayoutParams) {
            isValidLayoutParams = true;
            framelayoutParams = (FrameLayout.LayoutParams) vl;
        }

        boolean returnVal = false;
        if (!isValidLayoutParams) {
            returnVal = super.onTouchEvent(event);
        } else {
            // Every event is consumed under a FrameLayout, so that after ACTION_DOWN the following
            // MOVE events keep reaching this view.
            returnVal = true;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves while dragging,
                // and view-local coordinates would shift with it.
                float touchX1 = event.getRawX();
                float touchY1 = event.getRawY();
                mPreTouchX = touchX1;
                mPreTouchY = touchY1;
                break;
            case MotionEvent.ACTION_MOVE:
                float touchX2 = event.getRawX();
                float touchY2 = event.getRawY();
                // The float delta is added to an int margin, so each step's fraction is truncated;
                // a delta of 2.7 moves the margin by 2.
                framelayoutParams.leftMargin += (touchX2 - mPreTouchX);
                framelayoutParams.topMargin += (touchY2 - mPreTouchY);

                mPreTouchX = touchX2;
                mPreTouchY = touchY2;

                requestLayout();
                break;

            default:
                break;
            }
        }
        return returnVal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // Fractions count from the bottom: with h = 200 and mMin 0.25, minTop is 150, and mMax
        // 0.75 gives maxTop 50.
        float minTop = h - h * mMin;
        float maxTop = h - h * mMax;
        mPaint.setColor(Color.RED);
        canvas.drawLine(0, minTop, w, minTop, mPaint);
        canvas.drawLine(0, maxTop, w, maxTop, mPaint);

        float lengthPercent = h * mPercent;
        // With h = 200 and mPercent 0.5 the bar top is 100, between 50 and 150, so it turns green;
        // otherwise the paint keeps the red set for the lines.
        if (h - lengthPercent >= maxTop && h - lengthPercent <= minTop) {
            mPaint.setColor(Color.GREEN);
        }
        // The bar covers the middle half of the width, from w/4 to 3w/4, and runs down to the
        // bottom edge.
        canvas.drawRect(w / 4.0f, h - lengthPercent, w / 4.0f * 3.0f, h, mPaint);
    }

}
