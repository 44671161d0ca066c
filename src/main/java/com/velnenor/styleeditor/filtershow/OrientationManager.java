package com.velnenor.styleeditor.filtershow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.velnenor.sonyselect.internal.util.Log;

/**
 * Tracks device orientation and locks or unlocks the screen orientation of an activity.
 */
public class OrientationManager implements OrientationSource {

    /**
     * Degrees beyond the 45 degree midpoint that are needed before a new orientation is taken, so
     * jitter near a boundary does not flip it.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;
    private MyOrientationEventListener mOrientationListener;
    private static final String TAG = "OrientationManager";
    private Activity mActivity;
    private boolean mOrientationLocked = false;

    private static final Boolean DEBUG = false;

    private class MyOrientationEventListener
            extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings taken while the device lies close to flat arrive as ORIENTATION_UNKNOWN and
            // are dropped.
            if (orientation != ORIENTATION_UNKNOWN) {
                roundOrientation(orientation, 0);
            }
        }
    }

    public OrientationManager(Activity activity) {
        mActivity = activity;
        mOrientationListener = new MyOrientationEventListener(activity);
    }

    public void resume() {
        ContentResolver resolver = mActivity.getContentResolver();

        // Sensor readings arrive only between resume() and pause().
        mOrientationListener.enable();
    }

    public void pause() {
        mOrientationListener.disable();
    }

    /**
     * Locks the screen to the current orientation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void lockOrientation() {
        // Repeated calls do nothing, so the activity is asked only once per state change.
        if (mOrientationLocked) {
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "lockOrientation");
        }
        mOrientationLocked = true;
        // SCREEN_ORIENTATION_LOCKED exists only from API 18, hence the target annotation. It keeps
        // whatever orientation is current.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Unlocks the screen orientation so it follows the sensor again. */
    public void unlockOrientation() {
        if (!mOrientationLocked) {
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "unlockOrientation");
        }
        mOrientationLocked = false;
        // FULL_SENSOR allows all four rotations, including reverse portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /** Computes the requested screen orientation matching the current display. */
    private int calculateCurrentScreenOrientation() {
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int degrees = getDisplayRotation();
        // Rotations of 0 and 90 count as upright, 180 and 270 as reversed.
        boolean upright = degrees < 180;

        int currentOrientation = mActivity.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!upright) {
                // Landscape-reverse
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            // A sideways rotation flips which portrait variant is in use
            if (degrees == 90 || degrees == 270) {
                // In portrait the result is 0 or 270 for portrait and 90 or 180 for reverse
                // portrait.
                upright = !upright;
            }
            screenOrientation = upright
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        return screenOrientation;
    }

    @Override
    public int getDisplayRotation() {
        return getDisplayRotation(mActivity);
    }

    @Override
    public int getCompensation() {
        // No compensation is applied; callers always get 0.
        return 0;
    }

    /**
     * Rounds an orientation to the nearest multiple of 90 degrees, keeping the
     * previous value unless the change exceeds the hysteresis.
     *
     * @param orientation current orientation in degrees
     * @param orientationHistory previous rounded orientation, or ORIENTATION_UNKNOWN
     * @return rounded orientation in degrees
     */
    private static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        // With no previous value, any reading is rounded directly.
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Takes the shorter way around the circle, e.g. 350 against 0 gives 10, not 350.
            dist = Math.min(dist, 360 - dist);
            // A switch needs at least 50 degrees, so 340 against 0 (distance 20) keeps 0.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest quarter turn and wraps: 44 gives 0, 46 gives 90, 330 gives 360
            // % 360 = 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * @param activity Which activity to use when figuring out the rotation.
     * @return display rotation in degrees.
     */
    private static int getDisplayRotation(Activity activity) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // Surface rotations are indices, not degrees; an unknown value yields 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return degrees;
    }

}
