/*
 * Callbacks an OnScreenButton makes for one press: onDown when touched, onMove while still pressed
 * and inside, onUp or onCancel to end the press, and onDispatchDraw after each dispatchDraw of the
 * button.
 */
package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Hears the touches of an on-screen button.
 */
public interface OnScreenButtonListener {
    void onDown(OnScreenButton sender, MotionEvent event);

    void onUp(OnScreenButton sender, MotionEvent event);

    void onMove(OnScreenButton sender, MotionEvent event);

    void onCancel(OnScreenButton sender, MotionEvent event);

    void onDispatchDraw(OnScreenButton sender, Canvas canvas);
}
