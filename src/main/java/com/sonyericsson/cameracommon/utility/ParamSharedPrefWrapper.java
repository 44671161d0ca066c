package com.sonyericsson.cameracommon.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single parameters in the shared preference file of the given name.
 */
public class ParamSharedPrefWrapper {
    private final SharedPreferences mPrefs;

    public ParamSharedPrefWrapper(Context context, String name, String version) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of the key, or defaultValue when none (or one of another type) is
     * stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParamFromSP(String key, T defaultValue) {
        Object value = mPrefs.getAll().get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public void setParamToSP(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void setParamToSP(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setParamToSP(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
