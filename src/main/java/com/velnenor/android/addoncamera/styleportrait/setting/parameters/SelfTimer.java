/*
 * Enumerates the self-timer settings as ParameterValue constants that also implement
 * SelfTimerInterface, under the SELF_TIMER key. Each constant bundles an icon, a label, a
 * countdown in milliseconds and an optional ShutterToneGenerator sound type. Only LONG and SHORT
 * carry a sound type.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.sonyericsson.cameracommon.settings.SelfTimerInterface;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.ShutterToneGenerator;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * Contains all self timer options
 */
public enum SelfTimer implements ParameterValue, SelfTimerInterface {
    LONG(R.drawable.cam_selftimer_setting_10sec_icn,
            R.string.cam_strings_self_timer_10_txt,
            10000,
            ShutterToneGenerator.Type.SOUND_SELFTIMER_10SEC),
    SHORT(R.drawable.cam_selftimer_setting_2sec_icn,
            R.string.cam_strings_self_timer_2_txt,
            2000,
            ShutterToneGenerator.Type.SOUND_SELFTIMER_2SEC),
    /**
     * INSTANT waits 500 ms but has a null sound type, as OFF does, so callers of getSoundType must
     * handle null for both.
     */
    INSTANT(R.drawable.cam_selftimer_setting_05sec_icn,
            R.string.cam_strings_self_timer_05_txt,
            500,
            null),
    OFF(R.drawable.cam_selftimer_setting_off_icn,
            R.string.cam_strings_settings_off_txt,
            0,
            null);

    private final int mIconId;
    private final int mTextId;
    private final int mDuration;
    private final ShutterToneGenerator.Type mSoundType;

    SelfTimer(int iconId, int textId, int duration, ShutterToneGenerator.Type soundType) {
        mIconId = iconId;
        mTextId = textId;
        mDuration = duration;
        mSoundType = soundType;
    }

    @Override
    public Parameters key() {
        return Parameters.SELF_TIMER;
    }

    @Override
    public int iconId() {
        return mIconId;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    /**
     * This value satisfies SelfTimerInterface. OFF reports 0, which keeps it distinct from
     * INSTANT's 500.
     */
    @Override
    public int getDurationInMillisecond() {
        return mDuration;
    }

    /**
     * This is used to determine the sound type of the time left
     *
     * @return Get the sound type that should be used.
     */
    public ShutterToneGenerator.Type getSoundType() {
        // Returns null for INSTANT and OFF, and the 10-second or 2-second sound type for LONG and
        // SHORT.
        return mSoundType;
    }
}
