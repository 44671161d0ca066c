package com.sonyericsson.cameracommon.settings;

/**
 * The key of an auto-review setting, which knows its default value.
 */
public interface AutoReviewSettingKey {
    AutoReviewSettingValue getDefaultValue(AutoReviewSettingKey key);
}
