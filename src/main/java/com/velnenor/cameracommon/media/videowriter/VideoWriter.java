/*
 * start() builds an AVC encoder whose input surface is wrapped in an EGLController, an optional
 * AAC encoder fed from an AudioRecord, and an MP4 muxer, then starts a drain thread. That thread
 * loops: it checks the stop flag and the limits, feeds and drains audio, and drains video until
 * the video end of stream comes out. It then releases everything and posts onFinished. stop() from
 * any thread only sets a volatile flag. The track indices, the byte count and the encoders belong
 * to the drain thread once it starts. The muxer starts only after every wanted track has been
 * added.
 */
package com.velnenor.cameracommon.media.videowriter;

import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.velnenor.cameracommon.gltextureview.EGLController;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Records the frames a renderer draws into its EGL surface (and the microphone) as an MP4 file,
 * within a duration and a size limit.
 */
public class VideoWriter {

    public interface VideoWriterListener {
        void onStarted();

        void onFinished(boolean result);
    }

    /**
     * Each dequeue waits up to 10 ms, which bounds how long one pass of the drain loop can block.
     */
    private static final long TIMEOUT_US = 10000;
    private final VideoWriterListener mListener;
    /** The listener hears of the start and the end on the thread that made the writer. */
    private final Handler mHandler;
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private AudioRecord mAudioRecord;
    private MediaMuxer mMuxer;
    private EGLController mEglController;
    private Surface mInputSurface;
    private Thread mDrainThread;
    private volatile boolean mStopRequested;
    /**
     * Stays -1 until the encoder reports its output format and the track is added to the muxer.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * 1 for video only, 2 with the microphone; the muxer starts when this many tracks exist.
     */
    private int mTracksWanted;
    /**
     * Counts only sample payload bytes, not container overhead, and is compared with
     * maxFileSizeBytes.
     */
    private long mWrittenBytes;

    public VideoWriter(VideoWriterListener listener) {
        mListener = listener;
        // Uses the calling thread's looper, or the main looper when the caller has none.
        mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper()
                : Looper.getMainLooper());
    }

    /**
     * Null until start() has built it.
     */
    public EGLController getEglController() {
        return mEglController;
    }

    /**
     * A limit of 0 or less means no limit. On any failure everything built so far is released and
     * the exception rethrown; no thread starts and the listener hears nothing.
     */
    public void start(String path, int orientation, Location location, boolean withMicrophone,
            CamcorderProfile profile, EGLContext eglContext, final long maxDurationMs,
            final long maxFileSizeBytes) throws IOException {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                profile.videoFrameWidth, profile.videoFrameHeight);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        video.setInteger(MediaFormat.KEY_BIT_RATE, profile.videoBitRate);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, profile.videoFrameRate);
        // A key frame every second.
        video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mVideoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoEncoder.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be made after configure() and before start().
            mInputSurface = mVideoEncoder.createInputSurface();
            mEglController = new EGLController(eglContext, mInputSurface);
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMuxer.setOrientationHint(orientation);
            if (location != null) {
                mMuxer.setLocation((float) location.getLatitude(),
                        (float) location.getLongitude());
            }
            mTracksWanted = 1;
            if (withMicrophone) {
                MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        profile.audioSampleRate, 1);
                audio.setInteger(MediaFormat.KEY_BIT_RATE, profile.audioBitRate);
                audio.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                mAudioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                mAudioEncoder.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                int bufferSize = AudioRecord.getMinBufferSize(profile.audioSampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                        profile.audioSampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096) * 2);
                mTracksWanted = 2;
                mAudioEncoder.start();
                mAudioRecord.startRecording();
            }
            mVideoEncoder.start();
        } catch (IOException | RuntimeException e) {
            release();
            // release() nulls each field it frees, so nothing is freed twice later.
            throw e;
        }
        mDrainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain(maxDurationMs, maxFileSizeBytes);
            }
        }, "VideoWriter");
        mDrainThread.start();
        // The listener hears that the encoding runs once the caller has gone on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStarted();
            }
        });
    }

    public void stop() {
        mStopRequested = true;
    }

    private void drain(long maxDurationMs, long maxFileSizeBytes) {
        // An array, because the anonymous Runnable needs a final reference while the catch block
        // changes the value.
        final boolean[] result = {true};
        // Elapsed microseconds from here serve as the audio timestamps and the end-of-stream
        // timestamp.
        long startUs = System.nanoTime() / 1000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean videoEnded = false;
        try {
            while (!videoEnded) {
                long nowUs = System.nanoTime() / 1000;
                // Elapsed µs/1000 gives ms; with maxDurationMs 5000 the limit trips once 5,000,000
                // µs have passed.
                boolean limit = (maxDurationMs > 0 && (nowUs - startUs) / 1000 >= maxDurationMs)
                        || (maxFileSizeBytes > 0 && mWrittenBytes >= maxFileSizeBytes);
                // If endVideoInput returns false the flags stay set and the next pass retries.
                // Once it succeeds, clearing the flag and both limits keeps the end from being
                // signalled twice.
                if ((mStopRequested || limit) && endVideoInput(nowUs - startUs)) {
                    mStopRequested = false;
                    maxDurationMs = 0;
                    maxFileSizeBytes = 0;
                }
                if (mAudioRecord != null) {
                    feedAudio(nowUs - startUs);
                    drainEncoder(mAudioEncoder, info, false);
                }
                // The loop ends only when the video end of stream has been written out.
                videoEnded = drainEncoder(mVideoEncoder, info, true);
            }
        } catch (RuntimeException e) {
            // Any runtime failure reports false. release() still runs, and onFinished is posted
            // only after the muxer has been stopped.
            result[0] = false;
        } finally {
            release();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinished(result[0]);
            }
        });
    }

    /**
     * Ends the video stream: through the encoder's input surface, or, where the encoder gives
     * none (a host without one), with an empty last input buffer. False when it must be retried.
     */
    private boolean endVideoInput(long ptsUs) {
        if (mInputSurface != null) {
            mVideoEncoder.signalEndOfInputStream();
            return true;
        }
        int index = mVideoEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        mVideoEncoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return true;
    }

    private void feedAudio(long ptsUs) {
        // A timeout of 0 keeps the loop from blocking; with no free input buffer this pass feeds
        // no audio.
        int index = mAudioEncoder.dequeueInputBuffer(0);
        if (index >= 0) {
            ByteBuffer buffer = mAudioEncoder.getInputBuffer(index);
            int read = mAudioRecord.read(buffer, buffer.remaining());
            // A negative read (an error code) is queued as an empty buffer. The timestamp is
            // elapsed time, not a sample count.
            mAudioEncoder.queueInputBuffer(index, 0, Math.max(0, read), ptsUs, 0);
        }
    }

    /** Writes what the encoder has; true once the end of its stream came out. */
    private boolean drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info, boolean isVideo) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Example with the microphone: video's format comes first, giving 1 of 2 tracks,
                // so the muxer waits; audio's format then makes 2 and starts it.
                int track = mMuxer.addTrack(encoder.getOutputFormat());
                if (isVideo) {
                    mVideoTrack = track;
                } else {
                    mAudioTrack = track;
                }
                if ((mVideoTrack >= 0 ? 1 : 0) + (mAudioTrack >= 0 ? 1 : 0) == mTracksWanted) {
                    mMuxer.start();
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                int track = isVideo ? mVideoTrack : mAudioTrack;
                // Matches the muxer having started; samples that come out before then are dropped.
                boolean started = mVideoTrack >= 0 && (mTracksWanted == 1 || mAudioTrack >= 0);
                // Codec config buffers are not written as samples, since the output format added
                // as the track carries them.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0
                        && started && data != null) {
                    mMuxer.writeSampleData(track, data, info);
                    mWrittenBytes += info.size;
                }
                // Each buffer goes back to the encoder whether or not it was written.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    /**
     * Frees the recorder, the encoders, the surface and then the muxer. It is called from
     * start()'s failure path and from the drain thread's finally block.
     */
    private void release() {
        if (mAudioRecord != null) {
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            try {
                // stop() throws when the muxer never started; release() still follows.
                mMuxer.stop();
            } catch (IllegalStateException e) {
                // Nothing was written.
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
