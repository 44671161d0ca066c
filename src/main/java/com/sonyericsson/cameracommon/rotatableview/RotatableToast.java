package com.sonyericsson.cameracommon.rotatableview;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast shown at a given position of the screen.
 */
public class RotatableToast {
    public enum ToastPosition {
        TOP(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
        CENTER(Gravity.CENTER),
        BOTTOM(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        private final int mGravity;

        ToastPosition(int gravity) {
            mGravity = gravity;
        }

        public int getGravity() {
            return mGravity;
        }
    }

    /** Shows the text; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static Toast show(Context context, int textId, int duration, ToastPosition position) {
        Toast toast = Toast.makeText(context, textId, duration);
        toast.setGravity(position.getGravity(), 0, 0);
        toast.show();
        return toast;
    }
}
