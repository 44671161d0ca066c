package com.sonyericsson.android.addoncamera.artfilter.effect;

import com.velnenor.android.addoncamera.styleportrait.R;

/**
 * The effects of the camera, in the order of the effect selector: no effect and the face beauty
 * style.
 */
public enum EffectMode {
    NOEFFECT(R.string.cam_strings_effect_no_effect_txt, 2),
    FACEBEAUTY(R.string.cam_strings_selfportrait_txt, 2);

    /** The effects in selector order. */
    public static final EffectMode[] SORT_ORDER = {NOEFFECT, FACEBEAUTY};

    private final int mLabelResId;
    private final int mOutputBufferCount;

    EffectMode(int labelResId, int outputBufferCount) {
        mLabelResId = labelResId;
        mOutputBufferCount = outputBufferCount;
    }

    public int getEffectLabelResId() {
        return mLabelResId;
    }

    /** How many output frames the effect's renderer keeps. */
    public int getOutputBufferCount() {
        return mOutputBufferCount;
    }

    /** The most output frames any effect keeps. */
    public static int getMaxBufferCount() {
        int max = 0;
        for (EffectMode mode : values()) {
            max = Math.max(max, mode.mOutputBufferCount);
        }
        return max;
    }

    public static int getEffectModeIndex(EffectMode mode) {
        for (int i = 0; i < SORT_ORDER.length; i++) {
            if (SORT_ORDER[i] == mode) {
                return i;
            }
        }
        return -1;
    }

    /** How many places b lies after a in selector order. */
    public static int getDiffIndexOfEffectMode(EffectMode a, EffectMode b) {
        return getEffectModeIndex(b) - getEffectModeIndex(a);
    }

    /** The effect at the index; beyond the ends it wraps around when isLoop, else it stops. */
    public static EffectMode getEffectModeFromIndex(int index, boolean isLoop) {
        int n = SORT_ORDER.length;
        if (isLoop) {
            return SORT_ORDER[((index % n) + n) % n];
        }
        return SORT_ORDER[Math.max(0, Math.min(n - 1, index))];
    }

    /** The effect of the name, or NOEFFECT for an unknown name. */
    public static EffectMode getEffectFromString(String name) {
        for (EffectMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return NOEFFECT;
    }
}
