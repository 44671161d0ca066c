/*
 * Plays a short raw-resource sound through a one-stream SoundPool and vibrates for 50 ms on each
 * sound() call. The constructor runs init(), which opens the resource descriptor, creates the pool
 * if none exists, loads the sound and fetches the audio and vibrator services. dispose() closes
 * the descriptor and releases the pool, after which sound() skips playback but still vibrates.
 */
package com.velnenor.styleeditor.collage.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.CollageLaunchActivity;

import java.io.IOException;

/**
 * Utility class to enable sound and vibration feedback.
 *
 */
public class SoundFeedback {

    private static final String TAG = CollageLaunchActivity.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate.
     */
    private static final int VIBRATION_DURATION = 50;

    private Context mContext;
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    private SoundPool mSoundPool;
    private int mSoundId;
    private AssetFileDescriptor mFileDescriptor;

    /**
     * Default constructor.
     * @param context pass in by caller.
     */
    public SoundFeedback(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Dispose shut facility.
     */
    public void dispose() {
        try {
            // If close() throws, release() is skipped and the pool field keeps its value.
            mFileDescriptor.close();
            mSoundPool.release();
            mSoundPool = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * initializes the shoot facilities.
     */
    public void init() {
        mFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.shakesound);
        // A pool kept from an earlier init() is reused; after dispose() the field is null and a
        // new pool is built.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }
        // SoundPool loads asynchronously; the returned id is what sound() later passes to play().
        mSoundId = mSoundPool.load(mFileDescriptor, 1);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Plays the sound effect once and vibrates.
     */
    public void sound() {

        float audioMaxVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Fraction of the music stream's current volume over its maximum, e.g. 7 of 15 gives about
        // 0.47, used for both channels.
        float volumeLevel = audioMaxVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Plays only in normal ringer mode, so silent and vibrate modes stay quiet, and only while
        // the pool has not been disposed.
        if (mSoundPool != null && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mSoundPool.play(mSoundId, volumeLevel, volumeLevel, 0, 0, 1);
        }

        try {
            mVibrator.vibrate(VIBRATION_DURATION);
        } catch (NullPointerException ex) {
            // swallow exception
        }
    }

}
