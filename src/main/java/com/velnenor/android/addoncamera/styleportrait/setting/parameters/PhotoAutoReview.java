/*
 * Lists the photo auto-review choices as ParameterValue constants under the PHOTO_AUTO_REVIEW key.
 * Each constant holds a string resource and a duration in milliseconds, which getDuration returns.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * Initialize the auto review values for the Setting Item
 *
 */
public enum PhotoAutoReview implements ParameterValue {
    /**
     * UNLIMITED stores -1 rather than a time. EDIT and OFF both store 0, so the duration alone
     * cannot tell them apart and callers must compare the constant itself.
     */
    UNLIMITED(R.string.cam_strings_preview_duration_unlimited_txt, -1),
    LONG(R.string.cam_strings_preview_duration_5sec_txt, 5000),
    SHORT(R.string.cam_strings_preview_duration_3sec_txt, 3000),
    EDIT(R.string.cam_strings_preview_edit_txt, 0),
    OFF(R.string.cam_strings_settings_off_txt, 0);

    private final int mTextId;
    private final int mDuration;

    PhotoAutoReview(int textId, int duration) {
        mTextId = textId;
        mDuration = duration;
    }

    @Override
    public Parameters key() {
        return Parameters.PHOTO_AUTO_REVIEW;
    }

    @Override
    public int iconId() {
        return -1;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    /**
     * @return The duration of the Photo Auto Review option
     */
    public int getDuration() {
        return mDuration;
    }
}
