/*
 * Lists the video auto-review choices as ParameterValue constants under the VIDEO_AUTO_REVIEW key.
 * Each constant holds only a string resource, and iconId is -1 for all of them.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * The implementation of the auto review option
 *
 */
public enum VideoAutoReview implements ParameterValue {
    /**
     * Unlike PhotoAutoReview, these constants carry no duration, and this type defines no
     * getDefaultValue.
     */
    ON(R.string.cam_strings_settings_on_txt),
    EDIT(R.string.cam_strings_preview_edit_txt),
    OFF(R.string.cam_strings_settings_off_txt);

    private final int mTextId;

    VideoAutoReview(int textId) {
        mTextId = textId;
    }

    @Override
    public Parameters key() {
        return Parameters.VIDEO_AUTO_REVIEW;
    }

    @Override
    public int iconId() {
        return -1;
    }

    @Override
    public int textId() {
        return mTextId;
    }
}
