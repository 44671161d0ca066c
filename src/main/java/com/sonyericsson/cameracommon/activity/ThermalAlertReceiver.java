/*
 * Turns PowerManager thermal status changes into calls on the activity. onCreate fetches the
 * PowerManager, onResume records the current status and registers the listener, onPause
 * unregisters it, and onDestroy drops the manager. Without onCreate, resume and pause do nothing.
 * notifyStatus compares each reported status with the last one and passes only real changes on.
 */
package com.sonyericsson.cameracommon.activity;

import android.content.Context;
import android.os.PowerManager;

/**
 * Follows the device's thermal state while the camera runs and tells the activity: too hot
 * (severe or worse), warning (moderate), or normal.
 */
public class ThermalAlertReceiver {
    private final BaseExtendedActivity mActivity;
    private PowerManager mPowerManager;
    /**
     * Seeded with the current status on each resume, so a status equal to it at resume is not
     * reported.
     */
    private int mLastStatus = PowerManager.THERMAL_STATUS_NONE;

    private final PowerManager.OnThermalStatusChangedListener mListener =
            new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    notifyStatus(status);
                }
            };

    public ThermalAlertReceiver(BaseExtendedActivity activity) {
        mActivity = activity;
    }

    /**
     * Must run before onResume, because listener registration depends on the manager being set
     * here.
     */
    public void onCreate() {
        mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
    }

    public void onResume() {
        if (mPowerManager != null) {
            mLastStatus = mPowerManager.getCurrentThermalStatus();
            mPowerManager.addThermalStatusListener(mListener);
        }
    }

    public void onPause() {
        if (mPowerManager != null) {
            mPowerManager.removeThermalStatusListener(mListener);
        }
    }

    public void onDestroy() {
        mPowerManager = null;
    }

    /**
     * Falls back to a fresh system-service lookup when onCreate has not run or onDestroy cleared
     * the manager, so the check still works then.
     */
    public boolean isHighTemperature() {
        PowerManager manager = mPowerManager != null ? mPowerManager
                : (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        return manager != null
                && manager.getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_SEVERE;
    }

    /**
     * For example, NONE to MODERATE gives a warning, SEVERE or worse gives a too-hot call with
     * isOnStartup false, and a drop from SEVERE to MODERATE gives a warning, not normal. LIGHT and
     * NONE count as normal.
     */
    private void notifyStatus(int status) {
        if (status == mLastStatus) {
            return;
        }
        mLastStatus = status;
        if (status >= PowerManager.THERMAL_STATUS_SEVERE) {
            mActivity.onReachHighTemperature(false);
        } else if (status == PowerManager.THERMAL_STATUS_MODERATE) {
            mActivity.onNotifyThermalWarning();
        } else {
            mActivity.onNotifyThermalNormal();
        }
    }
}
