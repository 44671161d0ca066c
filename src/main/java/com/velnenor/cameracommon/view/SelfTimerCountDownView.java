/*
 * Shows the seconds left of a self timer in a large centred text. A start call reads the duration
 * from the self timer, shows it rounded up to whole seconds, and posts a runnable that takes one
 * second off, redraws and posts itself again while time is left. setSelfTimer must come before the
 * start call, or the count starts at 0.
 */
package com.velnenor.cameracommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.settings.SelfTimerInterface;

/**
 * The self-timer countdown over the preview: the seconds left, counted down once a second.
 */
public class SelfTimerCountDownView extends FrameLayout {
    private static final long TICK_MS = 1000;
    private final TextView mText;
    private SelfTimerInterface mSelfTimer;
    /**
     * Milliseconds left. It can go negative after the last tick, and show treats that as 0.
     */
    private int mRemainMillis;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemainMillis -= TICK_MS;
            show();
            // Stops re-posting once the time reaches 0 or below, so the last number shown is 0.
            if (mRemainMillis > 0) {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public SelfTimerCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setTextSize(64f);
        mText.setTextColor(0xFFFFFFFF);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setSelfTimer(SelfTimerInterface selfTimer) {
        mSelfTimer = selfTimer;
    }

    public void setSensorOrientation(int orientation) {
        // Orientation 1 turns the text by -90 degrees, and every other value leaves it upright.
        mText.setRotation(orientation == 1 ? -90f : 0f);
    }

    private void show() {
        // Rounds up: 2500 ms shows 3, 1000 ms shows 1, and 0 or less shows 0.
        int seconds = (Math.max(0, mRemainMillis) + 999) / 1000;
        mText.setText(String.valueOf(seconds));
    }

    public void startSelfTimerCountDownAnimation() {
        // Removes a pending tick so that a restart does not leave two countdowns running.
        removeCallbacks(mTick);
        // Without a self timer the count starts at 0, and no tick is posted.
        mRemainMillis = mSelfTimer == null ? 0 : mSelfTimer.getDurationInMillisecond();
        show();
        if (mRemainMillis > 0) {
            // The first tick comes after one second, or sooner for a shorter duration: 500 ms
            // ticks once at 500 ms and shows 0.
            postDelayed(mTick, Math.min(TICK_MS, mRemainMillis));
        }
    }

    public void cancelSelfTimerCountDownAnimation() {
        // Stops the ticks and clears the text, and the remaining time is left as it was.
        removeCallbacks(mTick);
        mText.setText("");
    }
}
