package com.velnenor.camera.addon.internal.capabilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * Keeps the last parameters of each camera in the preferences, so others can know a camera's
 * capabilities without opening it.
 */
public class CameraParametersCache {
    private static final String PREF_NAME = "camera_parameters_cache";
    private static final String KEY_PREFIX = "camera-";

    private final SharedPreferences mPrefs;

    public CameraParametersCache(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void save(int cameraId, Camera.Parameters parameters) {
        if (parameters != null) {
            mPrefs.edit().putString(KEY_PREFIX + cameraId, parameters.flatten()).apply();
        }
    }

    /** Forgets the parameters of every camera but the given one. */
    public void saveExcept(int cameraId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : mPrefs.getAll().keySet()) {
            if (!key.equals(KEY_PREFIX + cameraId)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** The flattened parameters last saved for the camera, or null. */
    public String get(int cameraId) {
        return mPrefs.getString(KEY_PREFIX + cameraId, null);
    }
}
