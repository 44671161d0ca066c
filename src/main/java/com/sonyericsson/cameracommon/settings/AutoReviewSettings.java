package com.sonyericsson.cameracommon.settings;

import java.util.HashMap;

/**
 * Setting values for auto-review option.
 *
 */

public class AutoReviewSettings {
    private static final String TAG = AutoReviewSettings.class.getSimpleName();

    private final HashMap<AutoReviewSettingKey, AutoReviewSettingValue> mSettings = new
            HashMap<AutoReviewSettingKey, AutoReviewSettingValue>();

    /**
     * Constructor.
     *
     */
    public AutoReviewSettings() {

    }

    /**
     * Return settings value by setting key.
     * @param key AutoReviewSettingKey.
     * @return AutoReviewSettingValue.
     */
    public AutoReviewSettingValue get(AutoReviewSettingKey key) {
        // A key that was never set falls back to its default. The default is returned but not
        // stored, so later calls still see it until set is called.
        AutoReviewSettingValue value = mSettings.get(key);
        if (value == null) {
            value = key.getDefaultValue(key);
        }
        return value;
    }

    /**
     * Set the value according to key in settings.
     * @param value AutoReviewSettingValue.
     */
    public void set(AutoReviewSettingValue value) {
        // The map is keyed by the value's own key, so a second value for the same key replaces the
        // first.
        AutoReviewSettingKey key = value.getAutoReviewSettingKey();
        mSettings.put(key, value);
    }
}
