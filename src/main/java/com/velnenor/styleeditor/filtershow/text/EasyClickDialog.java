/*
 * Dialog that cancels itself on an unhandled touch outside its window and, for any touch then
 * counted as handled, clicks the group view lying under it. Touch handling only acts below the
 * owner view's height. The touch point is moved to screen coordinates using the window's layout
 * offset, and the click is posted on the owner so it runs after the current event is handled.
 */
package com.velnenor.styleeditor.filtershow.text;

import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public class EasyClickDialog extends Dialog {
    private View mOwner;
    private View mExcept;
    private View[] mGroup;
    private int mWhichToClick = -1;
    private Runnable mEasyClickRun = new Runnable() {
        public void run() {
            if (mWhichToClick >= 0) {
                mGroup[mWhichToClick].performClick();
            }
        }
    };

    public EasyClickDialog(Context context, View owner, View[] group, View except) {
        super(context);
        mOwner = owner;
        mGroup = group;
        mExcept = except;
    }
    
    private boolean shouldCloseOnTouch(MotionEvent event) {
        Window window = getWindow();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        View decorCanvas = window.getDecorView();
        // Event coordinates are relative to the window, so anything negative or beyond the decor
        // view's size lies outside the dialog.
        return touchX < 0 || touchY < 0 || touchX > decorCanvas.getWidth() || touchY > decorCanvas.getHeight();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        int touchY = (int) event.getY();
        if (touchY > mOwner.getHeight()) {
            if (!result && shouldCloseOnTouch(event)) {
                cancel();
                result = true;
            }
            if (result && mGroup != null) {
                int xOffset = getWindow().getAttributes().x;
                int yOffset = getWindow().getAttributes().y;
                // Negative layout offsets are clamped to zero before they are added to the touch
                // point.
                xOffset = xOffset < 0 ? 0 : xOffset;
                yOffset = yOffset < 0 ? 0 : yOffset;
                RectF rect = new RectF();
                float tX = event.getX() + xOffset;
                float tY = event.getY() + yOffset;
                int[] loc = new int[2];
                for (int i = 0; i < mGroup.length; i++) {
                    mGroup[i].getLocationOnScreen(loc);
                    rect.set(loc[0], loc[1], loc[0] + mGroup[i].getWidth(), loc[1] + mGroup[i].getHeight());
                    if (rect.contains(tX, tY)) {
                        // The first view hit wins unless it is the excepted view or a direct child
                        // of it.
                        if ((mGroup[i] != mExcept) && (mGroup[i].getParent() != mExcept)) {
                            mWhichToClick = i;
                            mOwner.post(mEasyClickRun);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

}
