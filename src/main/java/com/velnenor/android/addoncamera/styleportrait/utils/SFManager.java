/*
 * Plays pre-recorded voice guidance cues, with one MediaPlayer per cue created at construction,
 * plus a looping silent track. play maps a cue id to its player, drops the same cue if it recurs
 * within two seconds, and after that window swaps in a stronger "more" variant for direction and
 * distance cues. The listener is told only about NICE, when its playback completes, and FLIP, as
 * soon as it is requested. Call play or stop as needed, then release, after which the players must
 * not be used. isVoiceGuideSupported separately checks the current language's audio resources.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.velnenor.android.addoncamera.styleportrait.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class SFManager {
    private static final String TAG = SFManager.class.getSimpleName();

    /**
     * Cue ids double as indexes into VOICE and mPlayer; NUM is the count and must stay one past
     * the last id.
     */
    public static final int
            WELCOME         = 0,
            OK              = 1,
            FIND            = 2,
            FIX             = 3,
            FLIP            = 4,
            FINDYOU         = 5,
            FINDONE         = 6,
            NOTFINDFACE     = 7,
            PHONEFURTHER    = 8,
            PHONECLOSER     = 9,
            UP              = 10,
            DOWN            = 11,
            LEFT            = 12,
            RIGHT           = 13,
            GETCLOSER       = 14,
            NICE            = 15,
            MOREFURTHER     = 16,
            MORECLOSER      = 17,
            NOTFINDFACES    = 18,
            MORELEFT        = 19,
            MORERIGHT       = 20,
            MOREUP          = 21,
            MOREDOWN        = 22,
            NUM             = 23;

    /**
     * Entries follow cue-id order, so VOICE[id] is the sound for id; changing this list without
     * the ids plays the wrong cues.
     */
    private static int[] VOICE = {
            R.raw.select,
            R.raw.ok,
            R.raw.find,
            R.raw.fix,
            R.raw.flip,
            R.raw.findyou,
            R.raw.findone,
            R.raw.notfindyou,
            R.raw.phonefurther,
            R.raw.phonecloser,
            R.raw.up,
            R.raw.down,
            R.raw.left,
            R.raw.right,
            R.raw.getcloser,
            R.raw.nice,
            R.raw.morefurther,
            R.raw.morecloser,
            R.raw.notfindyou2,
            R.raw.moreleft,
            R.raw.moreright,
            R.raw.moreup,
            R.raw.moredown,
    };

    private MediaPlayer[] mPlayer ;
    private MediaPlayer mNoSound;
    private static final int NOSOUND_FILE = R.raw.nosound_15sec;

    /**
     * -1 matches no cue id, so the first play is always treated as a new cue.
     */
    private int mCurMediaFile = -1;
    private long mLastSpeakTimestamp = 0;
    /**
     * Window in milliseconds within which a repeated cue is dropped.
     */
    private static final long DUR_REPEAT = 2000;

    private SFManager.Listener mListener;
    public interface Listener {
        void OnCompletion(int mediaFile);
    }

    public SFManager(Context context, SFManager.Listener listener) {
        mListener = listener;
        init(context);
    }

    /**
     * @param is the input stream to read, it will be closed after this call.
     */
    private static byte[] readInputStreamFully(InputStream is) {
        // Reads in 16-byte chunks until end of stream; an IOException is rethrown as
        // RuntimeException, and the stream is closed here only when reading succeeds.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte [] buffer = new byte [16];
        try {
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return os.toByteArray();
    }

    /**
    * Some languages have no real audio files; the voice guide resource
    * then holds default content.
    * @return ready to use audio guide or not
    */
    public static final boolean isVoiceGuideSupported(Context context) {
        boolean result = false;
        InputStream is = null;
        try {
            // read audio guide txt to check if use default content
            Configuration conf = context.getResources().getConfiguration();
            String lang = conf.locale.getLanguage();
            // English is taken to have real audio, so nothing is read; other languages check the
            // voice_guide text for the marker word "default".
            if (!Locale.ENGLISH.getLanguage().equals(lang)) {
                is = context.getResources().openRawResource(R.raw.voice_guide);
                byte [] content =  readInputStreamFully(is);
                try {
                    String strTxt = new String(content, "UTF-8");
                    result = !strTxt.contains("default");
                } catch (UnsupportedEncodingException ex) {
                    result = false;
                }
            } else {
                result = true;
            }

        } catch (Resources.NotFoundException ex) {
            // A missing resource, or a read failure wrapped by readInputStreamFully, both report
            // the guide as unsupported.
            result = false;
        } catch (RuntimeException ex) {
            result = false;
        } finally {
            // Closes the stream again in case reading failed before readInputStreamFully closed
            // it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private void init(Context context) {
        MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the NICE player gets this listener; the check also requires NICE to still
                // be the current cue when its playback ends.
                if (mCurMediaFile == NICE && mListener != null) {
                    mListener.OnCompletion(mCurMediaFile);
                }
            }
        };

        mPlayer = new MediaPlayer[NUM];
        for (int i = 0; i < mPlayer.length; i++) {
            // MediaPlayer.create returns null when creation fails, so every later access
            // null-checks the slot.
            mPlayer[i] = MediaPlayer.create(context, VOICE[i]);
            if (mPlayer[i] != null && i == NICE) {
                mPlayer[i].setOnCompletionListener(onCompletion);
            }
        }
        mNoSound = MediaPlayer.create(context, NOSOUND_FILE);
    }


    public void play(int id) {
        // Only the upper bound is checked; an id of NUM or more plays nothing.
        if (id < mPlayer.length) {
            boolean update = false;
            // "more" variant played when the same guidance repeats
            int moreFile = id;
            switch (id) {
            case PHONEFURTHER:
                moreFile = MOREFURTHER;
                break;
            case PHONECLOSER:
                moreFile = MORECLOSER;
                break;
            case RIGHT:
                moreFile = MORERIGHT;
                break;
            case LEFT:
                moreFile = MORELEFT;
                break;
            case UP:
                moreFile = MOREUP;
                break;
            case DOWN:
                moreFile = MOREDOWN;
                break;
            default:
                break;
            }
            // Trace: LEFT at t=0 plays LEFT; LEFT again at t=1500 returns silently; at t=2500 it
            // plays MORELEFT and restarts the timer. Cues without a more variant simply replay.
            if ((id == mCurMediaFile)) {
                if (System.currentTimeMillis() - mLastSpeakTimestamp > DUR_REPEAT) {
                    update = true;
                    mLastSpeakTimestamp = System.currentTimeMillis();
                } else {
                    return;
                }
            } else {
                mLastSpeakTimestamp = System.currentTimeMillis();
            }
            if (update) {
                id = moreFile;
            } else {
                // Only a new cue becomes current; a repeat leaves mCurMediaFile on the base id, so
                // later repeats keep using the more variant.
                mCurMediaFile = id;
            }
            if (mPlayer[id] != null) {
                mPlayer[id].start();
            }
        }
        // FLIP notifies the listener right away
        if (id == FLIP && mListener != null) {
                // Not reached for a FLIP dropped inside the repeat window, since play returned
                // earlier.
                mListener.OnCompletion(id);
        }
    }

    /**
     * Checks only the cue players; the looping silent track is not counted.
     */
    public boolean isPlaying() {
        boolean result = false;
        for (int i = 0; i < mPlayer.length; i++) {
            if (mPlayer[i] != null && mPlayer[i].isPlaying()) {
                return true;
            }
        }
        return result;
    }

    public void playNoSound() {
        if (mNoSound != null) {
            // Keeps looping until stop pauses it or release frees it.
            mNoSound.setLooping(true);
            mNoSound.start();
        }
    }

    /**
     * Frees every player, but the array still holds the released instances, so no other method may
     * be called afterwards.
     */
    public void release() {
        for (int i = 0; i < mPlayer.length; i++) {
            if (mPlayer[i] != null) {
                mPlayer[i].release();
            }
        }
        if (mNoSound != null) {
            mNoSound.release();
        }
    }

    /**
     * Rewinds each playing cue to its start but keeps mCurMediaFile and the timestamp, so repeat
     * suppression still applies to the next play.
     */
    public void stop() {
        for (int i = 0; i < mPlayer.length; i++) {
            if (mPlayer[i] != null && mPlayer[i].isPlaying()) {
                mPlayer[i].pause();
                mPlayer[i].seekTo(0);
            }
        }
        if (mNoSound != null && mNoSound.isPlaying()) {
            mNoSound.pause();
            mNoSound.seekTo(0);
        }
    }
}
