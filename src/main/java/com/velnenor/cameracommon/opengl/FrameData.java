package com.velnenor.cameracommon.opengl;

import java.nio.ByteBuffer;

/**
 * One camera frame in memory: NV21 ("YVU 4:2:0 semi-planar") bytes, its size and angle.
 */
public class FrameData {

    public enum ImageFormat {
        YVU420_SEMIPLANAR
    }

    /** Bytes beyond one frame that readers may touch. */
    public static final int SPARE_BYTES = 7;

    private final int mWidth;
    private final int mHeight;
    private ByteBuffer mBuffer;
    private int mAngle;

    /** A frame with its own buffer. */
    public FrameData(ImageFormat format, int width, int height) {
        this(format, width, height,
                ByteBuffer.allocate(width * height * 3 / 2 + SPARE_BYTES), 0);
    }

    /** A frame over the given array-backed buffer. */
    public FrameData(ImageFormat format, int width, int height, ByteBuffer buffer, int angle) {
        mWidth = width;
        mHeight = height;
        mBuffer = buffer;
        mAngle = angle;
    }

    public int getFrameWidth() {
        return mWidth;
    }

    public int getFrameHeight() {
        return mHeight;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    /** The whole frame. */
    public ByteBuffer getBufferYvu() {
        mBuffer.position(0);
        return mBuffer;
    }

    /** The Y plane. */
    public ByteBuffer getBufferY() {
        ByteBuffer y = mBuffer.duplicate();
        y.position(0);
        y.limit(mWidth * mHeight);
        return y.slice();
    }

    /** The interleaved VU plane. */
    public ByteBuffer getBufferVu() {
        ByteBuffer vu = mBuffer.duplicate();
        vu.position(mWidth * mHeight);
        vu.limit(mWidth * mHeight * 3 / 2);
        return vu.slice();
    }

    public void release() {
        mBuffer.clear();
    }
}
