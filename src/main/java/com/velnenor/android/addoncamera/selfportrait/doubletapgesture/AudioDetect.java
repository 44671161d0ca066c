/*
 * Records stereo 16-bit PCM from the microphone at 44100 Hz and streams the raw bytes to a file on
 * a background thread. start() ends any running reader thread, then stops and releases any
 * previous recorder. It then creates and starts a new AudioRecord and launches a reader thread
 * that loops, reading into a buffer and appending it to the file until finished. stop() ends and
 * joins the thread before stopping and releasing the recorder, because the recorder field is
 * shared with the reader thread.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioDetect {

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int SAMPLE_RATE_HZ = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private final int mBufferSize;
    private AudioRecord mRecord;
    private Context mContext;
    private AudioRecordThread mThread;

    public AudioDetect(Context c) {
        mContext = c;
        // The buffer is the minimum size the platform reports for this rate, channel layout and
        // encoding, and the same size is used both for the recorder and for each read.
        mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ, CHANNEL,
                AUDIO_FORMAT);
    }

    public void start() {
        // Finishing the old thread only sets its flag. It exits after its current read returns,
        // so wait for it before its recorder is released and the file is reopened.
        finishThread();
        if (mRecord != null) {
            mRecord.stop();
            mRecord.release();
        }
        mRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE_HZ, CHANNEL,
                AUDIO_FORMAT, mBufferSize);
        mRecord.startRecording();

        mThread = new AudioRecordThread();
        mThread.start();
    }

    private void finishThread() {
        if (mThread != null) {
            mThread.finish();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption; the
                // thread reference is dropped below whether or not the join completed.
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    public void stop() {
        finishThread();
        mRecord.stop();
        mRecord.release();
        mRecord = null;
    }

    private class AudioRecordThread extends Thread {
        /**
         * Volatile so the reader thread sees a flag set by finish() from another thread.
         */
        private volatile boolean mFinished = false;

        public void finish() {
            mFinished = true;
        }

        @Override
        public void run() {
            byte[] audioData = new byte[mBufferSize];
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(
                        "/sdcard/fad.dat");
                while (!mFinished) {
                    int readsize = mRecord.read(audioData, 0, mBufferSize);
                    // Zero and negative results, which AudioRecord uses for error codes, are
                    // skipped rather than written.
                    if (readsize > 0) {
                        fos.write(audioData, 0, readsize);
                    }
                }
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d("chk", "" + e.toString());
            } catch (IOException e) {
                Log.d("chk", "" + e.toString());
            } finally {
                // fos stays null when opening the file failed, and closing is skipped then.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.d("chk", "" + e.toString());
                    }
                }
            }
        }
    }
}
