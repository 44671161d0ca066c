/*
 * Stores small per-app flags and a counter in one private SharedPreferences file named by
 * SHARED_PREFERENCE_NAME. The voice-guide and balloon-tip checks are one-shot: a missing key reads
 * as enabled, and the first check writes disabled, so only that first call returns true. The
 * toast-tip pair shares a counter that increaseToastTipCount raises and isToastTipEnabled compares
 * against a cap of five.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DatabaseUtils {

    public static final String SHARED_PREFERENCE_NAME = "com.velnenor.android.addoncamera.styleportrait_commonsettings";
    public static final String KEY_VOICE_GUIDE_ENABLED = "VOICE_GUIDE_ENABLED";
    public static final String KEY_BALLOON_TIP_ENABLED = "BALLOON_TIP_ENABLED";

    private static final int VALUE_DISABLED = 0;
    private static final int VALUE_ENABLED = 1;

    public final static String KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT = "TOAST_TIP_COUNT";

    /**
     * Returns true only while the stored value is enabled or missing, and that same call stores
     * VALUE_DISABLED, so every later call returns false.
     */
    public static boolean isVoiceGuideEnabled(final Context context) {
        boolean enabled = false;
        if (VALUE_ENABLED == readSettings(
                context, KEY_VOICE_GUIDE_ENABLED, SHARED_PREFERENCE_NAME)) {
            setSettings(
                    context, KEY_VOICE_GUIDE_ENABLED, VALUE_DISABLED, SHARED_PREFERENCE_NAME);
            enabled = true;
        }
        return enabled;
    }

    public static boolean isBalloonTipEnabled(final Context context) {
        boolean enabled = false;
        if (VALUE_ENABLED == readSettings(
                context, KEY_BALLOON_TIP_ENABLED, SHARED_PREFERENCE_NAME)) {
            setSettings(
                    context, KEY_BALLOON_TIP_ENABLED, VALUE_DISABLED, SHARED_PREFERENCE_NAME);
            enabled = true;
        }
        return enabled;
    }

    private static int readSettings(
        final Context context,
        final String key,
        final String portraitSettingName) {
        final SharedPreferences pref = context.getSharedPreferences(
                portraitSettingName, Context.MODE_PRIVATE);
        // A missing key defaults to VALUE_ENABLED (1), which makes the one-shot flags start
        // enabled and the toast counter start at 1 rather than 0.
        return pref.getInt(key, VALUE_ENABLED);
    }

    private static void setSettings(final Context context,
            final String key,
            final int value,
            final String portraitSettingName) {
        final SharedPreferences pref = context.getSharedPreferences(
                portraitSettingName, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // an immediate read already sees the new value.
        pref.edit().putInt(key, value).apply();
    }

    // Increase toast tip counter of toggle style/deco effects.
    public static void increaseToastTipCount(final Context context) {
        final int value = DatabaseUtils.readSettings(
                context, DatabaseUtils.KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT, SHARED_PREFERENCE_NAME);
        final int MAX_TOAST_TIPS = 5;
        // Caps the counter at 5. With no stored key the first read is 1, so four calls reach 5 and
        // later calls change nothing.
        if (value < MAX_TOAST_TIPS) {
            DatabaseUtils.setSettings(context,
                    DatabaseUtils.KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT, value + 1, SHARED_PREFERENCE_NAME);
        }
    }

    // Check if it's necessary to enable toast tip.
    public static boolean isToastTipEnabled(final Context context) {
        final int value = DatabaseUtils.readSettings(
                context, DatabaseUtils.KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT, SHARED_PREFERENCE_NAME);
        final int MAX_TOAST_TIPS = 5;
        // True while the counter is below 5; starting from the default 1, the tip stays enabled
        // through four increments.
        return (value < MAX_TOAST_TIPS);
    }
}
