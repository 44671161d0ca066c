/*
 * Names the three tabs of the menu dialog, each carrying the string resource that
 * SettingDialogStack sets as the text of its tab button.
 */
package com.sonyericsson.cameracommon.setting.dialog;

import com.sonyericsson.cameracommon.R;

/**
 * The tabs of the menu dialog.
 */
public class SettingTabs {
    public enum Tab {
        Photo(R.string.cam_strings_accessibility_photo_setting_txt),
        Video(R.string.cam_strings_accessibility_video_setting_txt),
        Common(R.string.cam_strings_accessibility_other_settings_txt);

        private final int mTextId;

        Tab(int textId) {
            mTextId = textId;
        }

        public int getTextId() {
            return mTextId;
        }
    }
}
