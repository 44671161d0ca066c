/*
 * Keeps one SettingPreference per capturing mode and tracks which one is current. The constructor
 * builds all of them and picks the mode saved by the last suspend. initialize then loads every
 * mode from shared preferences once, and suspend stores every mode plus the current mode name and
 * clears the loaded flag, so the next initialize restores again. release empties the map and drops
 * the current preference, which the other methods rely on.
 */
package com.velnenor.android.addoncamera.styleportrait.setting;

import android.hardware.Camera;

import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;

import java.util.EnumMap;
import java.util.Map;

public class SettingPreferenceManager {

    private static final String TAG = SettingPreferenceManager.class.getSimpleName();

    private static final String LAST_CAPTURING_MODE_KEY = "LAST_CAPTURING_MODE";

    private final ParamSharedPrefWrapper mSharedPrefs;

    private final Map<CapturingMode, SettingPreference> mPreferenceMap = new EnumMap<CapturingMode, SettingPreference>(
            CapturingMode.class);
    private SettingPreference mCurrentPreference;

    private boolean mIsInitialized;

    /**
     * Initializes combination when you get the SharedPreferences.
     *
     * @param prefWrapper SharedPreferences to reference
     */
    public SettingPreferenceManager(ParamSharedPrefWrapper prefWrapper) {
        for (CapturingMode mode : CapturingMode.values()) {
            mPreferenceMap.put(mode, SettingPreferenceFactory.create(mode));
        }

        mSharedPrefs = prefWrapper;
        mIsInitialized = false;

        // Falls back to FRONT when nothing is stored, and also when the stored name is not a
        // CapturingMode constant, since valueOf then throws IllegalArgumentException.
        String lastCapturingModeName = prefWrapper.getParamFromSP(LAST_CAPTURING_MODE_KEY, CapturingMode.FRONT.name());
        try {
            changeCapturingMode(CapturingMode.valueOf(lastCapturingModeName));
        } catch (IllegalArgumentException e) {
            changeCapturingMode(CapturingMode.FRONT);
        }
    }

    /**
     * Restores every preference from SharedPreferences once.
     * 
     * @param prameters camera parameters (not used)
     */
    public void initialize(Camera.Parameters prameters) {
        // Restores only the first time after construction or after a suspend; the parameter is not
        // read.
        if (!mIsInitialized) {
            for (SettingPreference settings : mPreferenceMap.values()) {
                settings.restore(mSharedPrefs);
            }
            mIsInitialized = true;
        }
    }

    public ParamSharedPrefWrapper getParamSharedPrefWrapper() {
        return mSharedPrefs;
    }

    /**
     * Gets present combination preferences from combination preferences array.
     * 
     * @return SettingPreference
     */
    public SettingPreference getCurrentPreference() {
        return mCurrentPreference;
    }

    public void changeCapturingMode(CapturingMode mode) {
        // Either branch leaves the current preference as the map's instance for mode.
        if(!mPreferenceMap.get(mode).equals(mCurrentPreference)) {
            mCurrentPreference = mPreferenceMap.get(mode);
        }
    }

    public void suspend() {
        for (SettingPreference params : mPreferenceMap.values()) {
            params.store(mSharedPrefs);
        }
        // Written after all modes are stored; the constructor reads it back to choose the starting
        // mode. This needs a current preference, so it cannot run after release.
        mSharedPrefs.setParamToSP(LAST_CAPTURING_MODE_KEY, mCurrentPreference.capturingMode.name());
        mIsInitialized = false;
    }

    public void release() {
        mPreferenceMap.clear();
        mCurrentPreference = null;
    }
}
