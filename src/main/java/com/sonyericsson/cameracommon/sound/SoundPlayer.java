/*
 * Plays one sound file at a time through a MediaPlayer: each play first releases the player of the
 * previous sound, then prepares and starts a new one and keeps it in mPlayer until the next play
 * or release. The listener set by setOnCompletionListener is read when the sound ends, not when
 * play starts, so a listener replaced in the meantime is the one called.
 */
package com.sonyericsson.cameracommon.sound;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.cameracommon.utility.CameraLogger;

/**
 * Plays the camera's sound files, one at a time.
 */
public class SoundPlayer {
    private static final String TAG = SoundPlayer.class.getSimpleName();
    public static final String AF_SUCCESS_SOUND = "/system/media/audio/camera/common/af_success.m4a";

    private MediaPlayer mPlayer;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void playShutterSound(String path) {
        play(path);
    }

    public void playAfSuccessSound() {
        play(AF_SUCCESS_SOUND);
    }

    /**
     * Plays the file; the completion listener (as it is when the sound ends) hears of its end,
     * and also of a file that cannot be played, so a chain waiting for the sound goes on.
     */
    private synchronized void play(String path) {
        // Releasing first stops any sound still playing, so a new shutter sound cuts off the one
        // before it.
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build());
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyCompletion(mp);
                }
            });
            // prepare is synchronous and blocks the calling thread while the file is opened; a
            // missing or unreadable path fails here or at setDataSource and goes to the catch.
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            CameraLogger.w(TAG, "Cannot play " + path, e);
            player.release();
            // The failure is reported with a null player and posted to the main thread, so the
            // listener hears it after play returns, as it would hear a real end.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyCompletion(null);
                }
            });
        }
    }

    private void notifyCompletion(MediaPlayer player) {
        MediaPlayer.OnCompletionListener listener = mOnCompletionListener;
        if (listener != null) {
            listener.onCompletion(player);
        }
    }

    public synchronized void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
