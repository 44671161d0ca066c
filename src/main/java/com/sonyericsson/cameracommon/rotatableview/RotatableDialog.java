package com.sonyericsson.cameracommon.rotatableview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert dialog whose content follows the sensor orientation of the device.
 */
public class RotatableDialog extends AlertDialog {
    private int mSensorOrientation;

    public RotatableDialog(Context context) {
        super(context);
    }

    /** The orientation (1 portrait, 2 landscape) the content is laid out for. */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
    }

    public int getSensorOrientation() {
        return mSensorOrientation;
    }
}
