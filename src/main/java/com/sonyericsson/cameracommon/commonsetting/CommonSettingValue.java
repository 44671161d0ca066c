package com.sonyericsson.cameracommon.commonsetting;

/**
 * One value of a common setting.
 */
public interface CommonSettingValue {
    CommonSettingKey getCommonSettingKey();

    String name();

    int getTextId();
}
