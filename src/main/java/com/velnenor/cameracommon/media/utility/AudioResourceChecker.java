package com.velnenor.cameracommon.media.utility;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tells whether the microphone is free for a recording.
 */
public class AudioResourceChecker {
    /** True when no other app records audio now and no call holds the microphone. */
    public static boolean isAudioResourceAvailableCheckImmediately(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }
        int mode = audio.getMode();
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            return false;
        }
        return audio.getActiveRecordingConfigurations().isEmpty();
    }
}
