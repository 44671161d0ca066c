package com.sonyericsson.cameracommon.settings;

/**
 * A value of an auto-review setting, which knows its key.
 */
public interface AutoReviewSettingValue {
    AutoReviewSettingKey getAutoReviewSettingKey();
}
