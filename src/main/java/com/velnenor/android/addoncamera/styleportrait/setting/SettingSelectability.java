package com.velnenor.android.addoncamera.styleportrait.setting;

/**
 * The selectability of each setting item.
 *
 */
public enum SettingSelectability {
    /**
     * It is selectable.
     */
    SELECTABLE,
    /**
     * Should not show it and not be selectable.
     */
    UNSUPPORTED,
    /**
     * Should show it but not be selectable.
     */
    FIX;
}
