/*
 * Runs a self-timer on the main thread. start() plays the chosen sound and posts a tick that
 * repeats each second. Each tick sends the state machine the whole seconds left, and when time
 * runs out it sends the finish and then the capture event. update() must come before start() for a
 * duration to take effect. stop() and finish() both cancel the pending tick and the sound.
 */
package com.velnenor.android.addoncamera.styleportrait.controller;

import android.os.Handler;
import android.os.Looper;

import com.velnenor.android.addoncamera.styleportrait.ShutterToneGenerator;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.TransitterEvent;

/**
 * Counts the self-timer down: it plays the timer sound, tells the state machine each second
 * left (EVENT_SELFTIMER_COUNTDOWN), then that the time is up (EVENT_SELFTIMER_FINISH) and
 * that the picture is due (EVENT_SELFTIMER_CAPTURE).
 */
public class Selftimer {
    private static final long TICK_MS = 1000;

    private final StylePortraitCameraActivity mActivity;
    private final StateMachineController mStateMachine;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDurationMs;
    private ShutterToneGenerator.Type mSoundType;
    private int mRemainMs;
    private boolean mIsRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Each tick takes a full second off, even when the last wait was shorter. With 2500 ms
            // the waits are 1000, 1000 and 500 ms, and the remains are 1500, 500 and -500; the
            // last one ends the count.
            mRemainMs -= TICK_MS;
            if (mRemainMs > 0) {
                // Rounds up to whole seconds, so 1500 ms left reports 2 and 500 ms reports 1.
                mStateMachine.sendEvent(TransitterEvent.EVENT_SELFTIMER_COUNTDOWN,
                        (mRemainMs + 999) / 1000);
                mHandler.postDelayed(this, Math.min(TICK_MS, mRemainMs));
            } else {
                mIsRunning = false;
                mStateMachine.sendEvent(TransitterEvent.EVENT_SELFTIMER_FINISH);
                mStateMachine.sendEvent(TransitterEvent.EVENT_SELFTIMER_CAPTURE);
            }
        }
    };

    public Selftimer(StylePortraitCameraActivity activity, StateMachineController stateMachine) {
        mActivity = activity;
        mStateMachine = stateMachine;
    }

    /** The duration and sound of the next countdown. */
    public void update(int durationMs, ShutterToneGenerator.Type soundType) {
        mDurationMs = durationMs;
        mSoundType = soundType;
    }

    public void start() {
        // Clears any earlier countdown first, while mIsRunning still tells whether its sound must
        // be cancelled. The new sound plays after this, so that cancel cannot cut it off.
        stop();
        mIsRunning = true;
        mRemainMs = mDurationMs;
        ShutterToneGenerator tone = mActivity.getShutterToneGenerator();
        if (tone != null && mSoundType != null) {
            tone.play(mSoundType);
        }
        // A zero or negative duration posts at once, and that first tick ends the count.
        mHandler.postDelayed(mTick, Math.min(TICK_MS, Math.max(0, mRemainMs)));
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
        if (mIsRunning) {
            ShutterToneGenerator tone = mActivity.getShutterToneGenerator();
            if (tone != null) {
                tone.cancelPlayAndBlink();
            }
        }
        mIsRunning = false;
    }

    /** One second passed; the light blinks with it. */
    public void countdown(int secondsLeft) {
        ShutterToneGenerator tone = mActivity.getShutterToneGenerator();
        if (tone != null && secondsLeft > 0) {
            tone.blink();
        }
    }

    /** The time is up: the timer sound ends. */
    public void finish() {
        mHandler.removeCallbacks(mTick);
        mIsRunning = false;
        ShutterToneGenerator tone = mActivity.getShutterToneGenerator();
        if (tone != null) {
            tone.cancelPlayAndBlink();
        }
    }
}
