/*
 * Turns an image view into a touch button that reports one press cycle to its
 * OnScreenButtonListener. A down starts a press, moves are forwarded while the finger stays on the
 * view, and leaving the view or a system cancel ends the press with onCancel, while lifting ends
 * it with onUp. The listener is also called after each dispatchDraw so it can draw over the
 * button.
 */
package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.utility.ViewUtility;

/**
 * A camera button on the screen: it reports a press when touched, a release when the touch ends
 * on it, and a cancel when the touch leaves it or is taken away.
 */
public class OnScreenButton extends ImageView {
    private OnScreenButtonListener mListener;
    /**
     * True between a down and its up or cancel; it ensures a press ends in at most one onUp or
     * onCancel.
     */
    private boolean mIsPressed;

    public OnScreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setListener(OnScreenButtonListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled button does not consume the touch, and no listener call is made.
            return false;
        }
        OnScreenButtonListener listener = mListener;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsPressed = true;
                setPressed(true);
                if (listener != null) {
                    listener.onDown(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move outside the bounds cancels the press at once. Later moves and the up then
                // see mIsPressed false and report nothing.
                if (mIsPressed && !ViewUtility.hitTest(this, event)) {
                    cancel(event);
                } else if (mIsPressed && listener != null) {
                    listener.onMove(this, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsPressed) {
                    mIsPressed = false;
                    setPressed(false);
                    if (listener != null) {
                        listener.onUp(this, event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsPressed) {
                    cancel(event);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while the button is enabled, so the down is kept and the rest of
        // the gesture keeps arriving here.
        return true;
    }

    private void cancel(MotionEvent event) {
        mIsPressed = false;
        setPressed(false);
        if (mListener != null) {
            mListener.onCancel(this, event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mListener != null) {
            mListener.onDispatchDraw(this, canvas);
        }
    }
}
