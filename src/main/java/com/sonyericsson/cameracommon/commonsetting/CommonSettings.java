/*
 * Reads and writes the chosen value of each common setting as its enum name in the shared
 * preferences. Whether a setting may be chosen is kept only in memory, not in preferences.
 */
package com.sonyericsson.cameracommon.commonsetting;

import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;

import java.util.EnumMap;
import java.util.Map;

/**
 * The current values of the common settings, kept in the shared preferences, and whether each can
 * be selected now.
 */
public class CommonSettings {
    private static final String PREFIX = "COMMON-";

    private final ParamSharedPrefWrapper mPrefs;
    private final Map<CommonSettingKey, Boolean> mSelectable =
            new EnumMap<CommonSettingKey, Boolean>(CommonSettingKey.class);

    public CommonSettings(ParamSharedPrefWrapper prefs) {
        mPrefs = prefs;
    }

    public CommonSettingValue get(CommonSettingKey key) {
        // The preference key is the prefix plus the key name, e.g. "COMMON-VOLUME_KEY" holding
        // "SHUTTER"; an absent or unknown stored name matches no value and falls back to the key's
        // default.
        String name = mPrefs.getParamFromSP(PREFIX + key.name(), "");
        for (CommonSettingValue value : key.getValues()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return key.getDefaultValue();
    }

    public void set(CommonSettingValue value) {
        mPrefs.setParamToSP(PREFIX + value.getCommonSettingKey().name(), value.name());
    }

    public void setSelectability(CommonSettingKey key, boolean selectable) {
        mSelectable.put(key, selectable);
    }

    public boolean isSelectable(CommonSettingKey key) {
        Boolean selectable = mSelectable.get(key);
        // A key that was never marked counts as selectable.
        return selectable == null || selectable;
    }
}
