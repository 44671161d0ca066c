/*
 * Shows a one-time hint as a long toast and records in the preferences that it was shown;
 * isBalloonTipsEnabled reads that flag back.
 */
package com.sonyericsson.cameracommon.viewfinder;

import android.widget.Toast;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;

/**
 * A one-time hint shown over the view finder; once shown it is not shown again.
 */
public class BalloonTips {
    private static final String KEY_SHOWN = "BALLOON_TIPS_SHOWN";
    private final android.app.Activity mActivity;
    private final ParamSharedPrefWrapper mPrefs;

    public BalloonTips(android.app.Activity activity, ParamSharedPrefWrapper prefs) {
        mActivity = activity;
        mPrefs = prefs;
    }

    public boolean isBalloonTipsEnabled() {
        // With null preferences the hint counts as disabled; a missing flag, or one stored as a
        // non-Boolean, reads as false.
        return mPrefs != null && !mPrefs.getParamFromSP(KEY_SHOWN, false);
    }

    public void show() {
        Toast.makeText(mActivity, R.string.cam_strings_balloon_tips_effect_title_txt,
                Toast.LENGTH_LONG).show();
        // Without preferences the toast still shows, but nothing is stored.
        if (mPrefs != null) {
            mPrefs.setParamToSP(KEY_SHOWN, true);
        }
    }
}
