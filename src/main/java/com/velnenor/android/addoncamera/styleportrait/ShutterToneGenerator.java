/*
 * Plays camera sound files through one MediaPlayer and blinks the camera light for a fixed 100 ms.
 * prepare must be called first: it creates the player and hands the camera to the nested handler,
 * and play, blink and cancelPlayAndBlink use both without null checks. blink turns the light on
 * and posts a delayed message that the handler turns into a light-off call. Full teardown needs
 * both releaseResources, which frees the player, and release, which drops the pending light-off
 * message and the camera.
 */
package com.velnenor.android.addoncamera.styleportrait;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;

import java.io.IOException;

/**
 * The class responsible for generating sounds.
 */
public class ShutterToneGenerator {
    private static final String TAG = "ShutterToneGenerator";
    private static final String SOUND_HOME = "/system/media/audio/camera/";
    private static final String DIRECTORYNAME = "sound1/";
    private static final int SOUND_STREAM = 7;
    private static final int STREAM_SYSTEM_ENFORCED = 7;
    public static final int MAX_VOLUME = 7;
    public static final int BLINK_DURATION = 100; // ms

    private MediaPlayer mMediaPlayer = null;
    /**
     * Created together with this object. As a no-argument Handler it binds to the Looper of the
     * thread that constructs this class and runs light-off messages there.
     */
    private LedBlinkerHandler mLedBlinkerHandler = new LedBlinkerHandler();
    private CameraDevice mCameraDevice;

    public ShutterToneGenerator() {
        // Do nothing.
    }

    /**
     * Prepare to play the sound by creating the MediaPlayer instance.
     * @param camera The camera with flash led to be turned on and off.
     */
    public void prepare(CameraDevice camera) {
        CameraLogger.d(TAG, "prepare() is called.");
        mMediaPlayer = new MediaPlayer();
        mCameraDevice = camera;
        mLedBlinkerHandler.setCameraDevice(mCameraDevice);
    }

    /**
     * Release resources for the player but not the camera.
     */
    public void releaseResources() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            CameraLogger.d(TAG, "MediaPlayer is released.");
        }
    }

    public void release() {
        mLedBlinkerHandler.removeMessages(LedBlinkerHandler.MSG_LIGHT_OFF);
        mCameraDevice = null;
    }

    /**
     * Resolves the path for the type and replays it on the shared player. On any of the three
     * caught failures the player is reset and a warning is logged, so those failures are not
     * passed on to the caller.
     */
    public void play(Type type) {
        try {
            play(mMediaPlayer, getSoundFilePath(type));

        } catch (IllegalArgumentException e) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed.", e);

        } catch (IllegalStateException e) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed.", e);

        } catch (IOException e) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed.", e);

        }

    }

    /**
     * Common sounds are appended directly to the base directory, and the others go under the
     * sound1 subdirectory. For example, SOUND_AF_SUCCESS gives
     * /system/media/audio/camera/common/af_success.m4a and SOUND_SHUTTER gives
     * /system/media/audio/camera/sound1/shutter.m4a.
     */
    public static String getSoundFilePath(Type type) {
        StringBuffer sBuf = new StringBuffer(SOUND_HOME);
        if (type.isCommonSound()) {
            sBuf.append(type.getFileName());
        } else {
            sBuf.append(DIRECTORYNAME);
            sBuf.append(type.getFileName());
        }
        return sBuf.toString();
    }

    private static void play(MediaPlayer player, String filePath) throws IllegalArgumentException,
            IllegalStateException, IOException {
        CameraLogger.d(TAG, "Play: " + filePath);
        // Resetting first returns the player to its idle state, where setDataSource is allowed.
        // The reset, set source, prepare and start sequence runs synchronously on every call.
        player.reset();
        player.setDataSource(filePath);
        player.setAudioStreamType(SOUND_STREAM);
        player.setVolume(MAX_VOLUME, MAX_VOLUME);
        player.prepare();
        player.start();
    }

    public void blink() {
        mCameraDevice.turnOnLight();
        CameraLogger.d(TAG, "Flash : on");
        mLedBlinkerHandler.sendEmptyMessageDelayed(LedBlinkerHandler.MSG_LIGHT_OFF, BLINK_DURATION);
    }

    /**
     * Turns the light off at once and removes the pending light-off message so the handler does
     * not act later, then stops playback.
     */
    public void cancelPlayAndBlink() {
        mCameraDevice.turnOffLight();
        mLedBlinkerHandler.removeMessages(LedBlinkerHandler.MSG_LIGHT_OFF);
        mMediaPlayer.stop();
    }

    /**
     * Enumerator of sounds which can be played.
     */
    public enum Type {
        /**
         * The boolean decides the path in getSoundFilePath. True means the file name already
         * carries its subdirectory and is appended to the base directory as is; false adds the
         * sound1 prefix.
         */
        SOUND_AF_SUCCESS("common/af_success.m4a", true),
        SOUND_SELFTIMER_2SEC("common/selftimer_2sec.m4a", true),
        SOUND_SELFTIMER_10SEC("common/selftimer_10sec.m4a", true),
        SOUND_SHUTTER("shutter.m4a", false),
        SOUND_VIDEO("start_rec.m4a", false),
        SOUND_OFF("no_sound.m4a", false);
        private String mFileName;
        private boolean mIsCommonSound;

        private Type(String filename, boolean isCommonSound) {
            mFileName = filename;
            mIsCommonSound = isCommonSound;
        }

        public String getFileName() {
            return mFileName;
        }

        public boolean isCommonSound() {
            return mIsCommonSound;
        }
    }

    public static class LedBlinkerHandler extends Handler {
        public static final int MSG_LIGHT_OFF = 1;
        CameraDevice mCameraDevice;

        public void setCameraDevice(CameraDevice device) {
            mCameraDevice = device;
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_LIGHT_OFF, posted by blink, switches the light off; any other message code is
            // only logged.
            switch (msg.what) {
                case MSG_LIGHT_OFF:
                    mCameraDevice.turnOffLight();
                    CameraLogger.d(TAG, "Flash : off");
                    break;

                default:
                    CameraLogger.d(TAG, "Unexpected event received.");
                    break;
            }
        }
    }
}
