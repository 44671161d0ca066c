/*
 * The contract for an object that applies a visual effect to camera preview frames, plus small
 * helpers. Callers feed frames through renderNextEffectedFrame, check isReady, and end with
 * stopRendering or release. Renderer parameters and a frame skip count tune the output. Logics
 * sizes raw frame buffers by format, RgbColorContainer returns one sampled pixel, and Logger
 * prints timed trace lines.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.cameracommon.opengl.FrameData;

/** Proxy to manage various effects for preview. */
public interface PreviewEffector {
    /**
     * Buffer count for the input preview ring, the kind of buffer RingFrameDataBuffer keeps.
     */
    static final int INPUT_PREVIEW_RING_BUFFER_NUM = 4;

    interface OnPreviewEffectFinishedCallback {
        public void onPreviewEffectFinished();
    }

    public boolean isReady();

    public void release();

    public Bitmap getCurrentPreviewEffctedImage();

    public void setEngineParameters(EffectMode effect, int[] parameters);

    public void setRendererParameters(EffectMode effect, EffectParameterDefinition.EffectParameterMap parameters);

    public void setFrameSkipCount(int count);

    public Rect getEffectedFrameRect();

    public void renderNextEffectedFrame(FrameData preview);

    public void stopRendering();

    public boolean isRenderingThreadAlive();

    public RgbColorContainer getRgbColorsOnPreviewFrame(int draggedPointX, int draggedPointY,int frameDiff);

    public final class Logics {
        /**
         * Returns bytes per frame from bits per pixel divided by 8. For 640x480: YVU420_SEMIPLANAR
         * gives 640*480*12/8 = 460800, RGB888 gives 921600 and RGB565 gives 614400. Any other name
         * throws IllegalArgumentException, and a null name throws NullPointerException from
         * equals.
         */
        public static int getBufferLength(final String colorFormat, final int width,
                final int height) {
            if (colorFormat.equals("YVU420_SEMIPLANAR")) {
                return width * height * 12 / 8;
            } else if (colorFormat.equals("RGB888")) {
                return width * height * 24 / 8;
            } else if (colorFormat.equals("RGB565")) {
                return width * height * 16 / 8;
            } else {
                throw new IllegalArgumentException("getBufferLength():[Format not supported]");
            }
        }

    }

    /**
     * Immutable holder for one pixel's red, green and blue values. GLPreviewEffector clamps each
     * to 0..255.
     */
    public static final class RgbColorContainer {
        public final int mRed;
        public final int mGreen;
        public final int mBlue;


        public RgbColorContainer(final int r, final int g, final int b) {
            mRed = r;
            mGreen = g;
            mBlue = b;
        }

    }

    /** Logger for trace */
    static class Logger {
        public static void logDebug(final String token, final String trace) {
            final long tickTime = System.currentTimeMillis();
            // Writes at error level under the tag TraceLog, with the wall-clock millis and the
            // calling thread, so traces from different threads can be put in order.
            Log.e("TraceLog", "[TIME=" + tickTime + "] " + "[TAG=" + token + "] " + "[THREAD="
                    + Thread.currentThread() + "] " + "[EVENT=" + trace + "]");
        }
    }

}
