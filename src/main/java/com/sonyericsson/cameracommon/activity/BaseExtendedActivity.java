package com.sonyericsson.cameracommon.activity;

import android.os.Bundle;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * A camera activity that also keeps the camera closed during a voice call (showing the calling
 * dialog) and when the device is too hot, and follows the thermal state while it runs.
 */
public abstract class BaseExtendedActivity extends BaseActivity {

    protected ThermalAlertReceiver mThermalAlertReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mThermalAlertReceiver = new ThermalAlertReceiver(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean canResumeCamera() {
        if (isInCall()) {
            mNonCancelableErrorDialog = getCallingDialog();
            return false;
        }
        if (isAlreadyHighTemperature()) {
            onReachHighTemperature(true);
            return false;
        }
        return true;
    }

    /** The dialog shown while a voice call keeps the camera closed. */
    public abstract RotatableDialog getCallingDialog();

    public boolean isAlreadyHighTemperature() {
        return mThermalAlertReceiver != null && mThermalAlertReceiver.isHighTemperature();
    }

    /** The device is too hot for the camera (isOnStartup: already when it opened). */
    public void onReachHighTemperature(boolean isOnStartup) {
    }

    public void onNotifyThermalNormal() {
    }

    public void onNotifyThermalWarning() {
    }
}
