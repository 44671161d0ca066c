/*
 * Lists every setting key of this mode. Each key has the string id of its menu title and a flag
 * telling whether its value is stored in the preferences.
 */
package com.velnenor.android.addoncamera.styleportrait.setting;

import com.velnenor.android.addoncamera.styleportrait.R;

/**
 * The camera settings of this mode, with their titles and whether they are kept in the
 * preferences.
 */
public enum Parameters implements ParameterKey {
    ASPECT_RATIO(R.string.cam_strings_captureframeshape_txt, true),
    BEAM(R.string.cam_strings_magic_beam_txt, true),
    DOUBLE_TAP(R.string.cam_strings_back_cover_tap_txt, true),
    /**
     * Facing carries -1 rather than a title resource and is not stored.
     */
    FACING(-1, false),
    FLASH(R.string.cam_strings_flash_torch_txt, true),
    MICROPHONE(R.string.cam_strings_microphone_txt, true),
    /**
     * Photo and video auto review share one title text.
     */
    PHOTO_AUTO_REVIEW(R.string.cam_strings_preview_duration_txt, true),
    RESOLUTION(R.string.cam_strings_resolution_txt, true),
    SELF_TIMER(R.string.cam_strings_self_timer_txt, true),
    /**
     * Torch intensity has a title but, like facing, is not stored.
     */
    TORCH_INTENSITY(R.string.cam_strings_light_intensity_txt, false),
    VIDEO_AUTO_REVIEW(R.string.cam_strings_preview_duration_txt, true);

    private final int mTextId;
    private final boolean mIsPersistent;

    Parameters(int textId, boolean isPersistent) {
        mTextId = textId;
        mIsPersistent = isPersistent;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    @Override
    public boolean isPersistent() {
        return mIsPersistent;
    }
}
