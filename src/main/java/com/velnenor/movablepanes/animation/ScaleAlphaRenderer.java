/*
 * Draws a pane's bitmap with alpha and scale blended between start and end values over a fixed
 * duration, centered on the target rect. Instances come from a shared static list through obtain()
 * and go back through recycle(). A caller configures one with setProperties, calls start to stamp
 * the start time, then calls draw each frame until it returns false.
 */
package com.velnenor.movablepanes.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;

import com.velnenor.movablepanes.util.MathUtil;
import com.velnenor.movablepanes.util.Recyclable;
import com.velnenor.movablepanes.util.ViewSnapshot;

import java.util.LinkedList;

public class ScaleAlphaRenderer implements Renderer, Recyclable {

    private final Paint mPaint = new Paint();
    private Interpolator mIterpolator;
    private Rect mCurrentRect = new Rect();
    private long mStartTime;
    private int mDuration;
    private int mStartAlpha;
    private int mEndAlpha;
    private float mStartScale;
    private float mEndScale;

    /**
     * Shared by all instances; obtain takes from the end and recycle appends, so the most recently
     * recycled renderer is reused first with its old settings still set.
     */
    private static final LinkedList<ScaleAlphaRenderer> mRecycleStack = new LinkedList<ScaleAlphaRenderer>();

    private ScaleAlphaRenderer() {
        // Not visible.
    }

    public static ScaleAlphaRenderer obtain() {
        if (!mRecycleStack.isEmpty()) {
            return mRecycleStack.removeLast();
        }
        return new ScaleAlphaRenderer();
    }

    @Override
    public void recycle() {
        mRecycleStack.addLast(this);
    }

    public void setProperties(
            final int duration, final Interpolator interpolator, final int startAlpha, final int endAlpha,
            final float startScale, final float endScale) {
        mDuration = duration;
        mIterpolator = interpolator;
        mStartAlpha = startAlpha;
        mEndAlpha = endAlpha;
        mStartScale = startScale;
        mEndScale = endScale;
    }

    @Override
    public boolean draw(final Bitmap bitmap, final Canvas canvas, final Rect toRect, final long animationTime) {
        // Progress is elapsed time over duration, clamped to 0..1; e.g. start 1000, duration 200,
        // time 1100 gives 0.5, and time 1300 clamps to 1 so the end values hold.
        float alphaProgress = (animationTime - mStartTime) / (float) (mDuration);
        alphaProgress = MathUtil.clamp(alphaProgress, 0, 1);

        float interpolatedAlphaProgress = mIterpolator.getInterpolation(alphaProgress);

        drawView(bitmap, canvas, toRect, interpolatedAlphaProgress);
        // Remembers the last drawn rect for getCurrentRect.
        mCurrentRect.set(toRect);
        // Keeps requesting frames until the duration has fully elapsed.
        return animationTime < mStartTime + mDuration;
    }

    @Override
    public boolean draw(final View view, final Canvas canvas, final Rect toRect, final long animationTime) {
        final Bitmap bitmap = ViewSnapshot.getSnapshot(view);
        return draw(bitmap, canvas, toRect, animationTime);
    }

    private void drawView(final Bitmap bitmap, final Canvas canvas, final Rect toRect, final float alphaProgress) {
        // Linear blend by the interpolated progress, e.g. alpha 0 to 255 at 0.5 gives 127 after
        // truncation.
        final int alpha = (int) (mStartAlpha + (mEndAlpha - mStartAlpha) * alphaProgress);
        final float scale = mStartScale + (mEndScale - mStartScale) * alphaProgress;

        canvas.save();
        final float centerX = toRect.exactCenterX();
        final float centerY = toRect.exactCenterY();
        // Scaling about the rect center makes the bitmap grow or shrink in place rather than
        // toward the canvas origin; restore then undoes it for later drawing.
        canvas.scale(scale, scale, centerX, centerY);
        mPaint.setAlpha(alpha);

        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rect draws the whole bitmap stretched into toRect.
            canvas.drawBitmap(bitmap, null, toRect, mPaint);
        }
        canvas.restore();
    }

    @Override
    public void start(final Rect startRect, final int touchOffsetX, final int touchOffsetY, final long animationTime) {
        mStartTime = animationTime;
        mCurrentRect.set(startRect);
    }

    @Override
    public void getCurrentRect(final Rect rect) {
        rect.set(mCurrentRect);
    }

    @Override
    public void offset(final int dx, final int dy, final long animationTime) {
    }

    @Override
    public void sendCommand(final String command, final int intArg1, final int intArg2, final Bundle extras) {
        // No commands accepted
    }
}
