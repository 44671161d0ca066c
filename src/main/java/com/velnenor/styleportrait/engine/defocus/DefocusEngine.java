/*
 * Applies a background defocus around the first detected face, either to a preview frame or to a
 * finished picture. On preview, the frame is converted from YUV into a reusable 4-bytes-per-pixel
 * buffer, passed to LoadBitmapGPUTask.processBitmapData with the face as five ints (left, top,
 * width, height, roll), and converted back into the same array. Pictures skip conversion and are
 * processed directly. The other AbstractEngine overrides do nothing.
 */
package com.velnenor.styleportrait.engine.defocus;

import android.content.Context;

import com.velnenor.android.selfportrait.Optimize;
import com.velnenor.styleportrait.engine.AbstractEngine;
import com.velnenor.styleportrait.engine.faces.FaceRect;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

public class DefocusEngine extends AbstractEngine {
    /**
     * Face rect from the last processed preview frame, kept between frames so small movements can
     * be ignored; null until the first frame with a non-zero-width face.
     */
    private int[] mIntRect = null;
    /**
     * Conversion buffer reused across preview frames and reallocated only when width*height*4
     * changes.
     */
    private byte[] mRgbBuffer = null;
    private Context mContext;

    public DefocusEngine(Context context) {
        mContext = context;
    }

    @Override
    public boolean doEffectOnPreview(byte[] yuv, int width, int height) {
        // Does nothing; preview defocus happens only through the overload that receives face
        // rects.
        return true;
    }

    public boolean doEffectOnPreview(byte[] yuv, int width, int height, FaceRect[] faceRects) {
        defocusYuv(yuv, width, height, faceRects);

        return true;
    }

    @Override
    public boolean doOneShotEffectPicture(byte[] rgb, int width, int height, FaceRect[] faceRects, boolean decoRotate) {
        defocusRgb(rgb, width, height, faceRects);

        return true;
    }

    @Override
    public void initialize(Object para, int nFrameformat) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void setAdjusters(AbstractAdjuster[] adjusters) {

    }

    @Override
    public AbstractAdjuster[] getAdjusters() {
        return null;
    }

    @Override
    public boolean isShareInputBuffer() {
        return false;
    }

    private void defocusYuv(byte[] yuv, int width, int height, final FaceRect[] faceRects) {
        if (faceRects != null && faceRects.length != 0) {
            // Only the first face is used, packed as left, top, width, height, roll.
            int[] intRect = {faceRects[0].left, faceRects[0].top,
                        faceRects[0].width(),
                        faceRects[0].height(), faceRects[0].roll};

            // A zero-width face leaves the frame untouched and does not update the stored rect.
            if (intRect[2] != 0) {
                // On the first frame the stored rect is seeded from the current one, so dx and dy
                // below are 0 and it is kept.
                if (mIntRect == null) {
                    mIntRect = new int[5];
                    System.arraycopy(intRect, 0, mIntRect, 0, mIntRect.length);
                }

                // Example: dx=6, dy=7 gives 85, below 100, so the whole stored rect, including
                // size and roll, replaces the new one.
                int dx = mIntRect[0] - intRect[0];
                int dy = mIntRect[1] - intRect[1];

                // Keep the previous rect while the face moves only slightly, to avoid jitter
                if (dx * dx + dy * dy < 100) {
                    System.arraycopy(mIntRect, 0, intRect, 0, mIntRect.length);
                } else {
                    // Larger moves make the new rect the reference for later frames.
                    System.arraycopy(intRect, 0, mIntRect, 0, mIntRect.length);
                }

                // Example: a 640x480 frame needs 1,228,800 bytes.
                if (mRgbBuffer == null || mRgbBuffer.length != width * height * 4) {
                    mRgbBuffer = new byte[width * height * 4];
                }
                Optimize.yuv2rgb(yuv, mRgbBuffer, width, height);
                LoadBitmapGPUTask.processBitmapData(mRgbBuffer, width, height, intRect, mContext);
                // Writing back into yuv means the caller sees the result in its own array.
                Optimize.rgb2yuv(mRgbBuffer, yuv, width, height);
            }
        }
    }

    private void defocusRgb(byte[] rgb, int width, int height, final FaceRect[] faceRects) {
        if (faceRects != null && faceRects.length != 0) {
            int[] intRect = {faceRects[0].left, faceRects[0].top,
                        faceRects[0].width(),
                        faceRects[0].height(), faceRects[0].roll};

            if (intRect[2] != 0) {
                LoadBitmapGPUTask.processBitmapData(rgb, width, height, intRect, mContext);
                // Resets the static save flag on LoadBitmapGPUTask after each processed picture.
                LoadBitmapGPUTask.save = false;
            }

        }
    }
    @Override
    public String getOutputFormat() {
        return null;
    }
}
