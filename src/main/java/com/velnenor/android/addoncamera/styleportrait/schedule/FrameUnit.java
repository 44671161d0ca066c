/*
 * Holds one preview frame and everything the scheduler's stages need to process it: the pixel
 * buffer and an optional scale buffer, the frame size, the effect names still to apply, face
 * indexes and rectangles, angle, timestamp and a flag. It is a plain mutable holder with no
 * locking, passed from queue to queue so that one stage at a time works on it.
 */
package com.velnenor.android.addoncamera.styleportrait.schedule;

import android.graphics.Rect;

import java.util.List;

/**
 * The Class FrameUnit.<br>
 * The unit of the frame.
 */
public class FrameUnit {
    /**
     * Simple class names of the effects still to apply, in order; stages remove the first name as
     * they apply it, so the list must belong to this unit alone.
     */
    private List<String> mEngineSequence;
    private int mStyleApply;
    private int[] mFaceIndexApply;
    private Rect mSize;
    private byte[] mBuffer;
    /**
     * Set only until the pre stage has scaled the frame into it; after that it becomes mBuffer and
     * this field is set back to null.
     */
    private byte[] mScaleBuffer =null;
    private Object mParam;
    /**
     * One of FLAG_DATA, FLAG_PAUSE or FLAG_RESUME; the pre stage applies its effect only to
     * FLAG_DATA units.
     */
    private int mFlag;
    private FaceRect[] mFaceRects;
    private int mAngle;
    private long mTimeStamp;

    public static final int FLAG_DATA = 0;
    public static final int FLAG_PAUSE = 1;
    public static final int FLAG_RESUME = 2;

    public FrameUnit(int flag) {
        mFlag = flag;
    }

    public FaceRect[] getFaceRects() {
        return mFaceRects;
    }

    public void setmFaceRects(FaceRect[] mFaceRects) {
        this.mFaceRects = mFaceRects;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int mAngle) {
        this.mAngle = mAngle;
    }

    public int getStyleApply() {
        return mStyleApply;
    }

    public void setStyleApply(int mStyleApply) {
        this.mStyleApply = mStyleApply;
    }

    /**
     * @return the mFaceIndexApply
     */
    public int[] getFaceIndexApply() {
        return mFaceIndexApply;
    }

    /**
     * @param faceindex the mFaceIndexApply to set
     */
    public void setFaceIndexApply(int[] faceindex) {
        this.mFaceIndexApply = faceindex;
    }


    /**
     * @return the mTimeStamp
     */
    public long getTimepStamp() {
        return mTimeStamp;
    }

    /**
     * @param stamp the mTimeStamp to set
     */
    public void setTimeStamp(long stamp) {
        this.mTimeStamp = stamp;
    }


    /**
     * @return the mBuffer
     */
    public byte[] getBuffer() {
        return mBuffer;
    }

    /**
     * @param mBuffer the mBuffer to set
     */
    public void setBuffer(byte[] mBuffer) {
        this.mBuffer = mBuffer;
    }




    public Rect getSize() {
        return mSize;
    }

    public void setSize(Rect mSize) {
        this.mSize = mSize;
    }

    /**
     * @return the mFlag
     */
    public int getFlag() {
        return mFlag;
    }

    /**
     * @param mFlag the mFlag to set
     */
    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    /**
     * @return the mParam
     */
    public Object getParam() {
        return mParam;
    }

    /**
     * @param mParam the mParam to set
     */
    public void setParam(Object mParam) {
        this.mParam = mParam;
    }

    public void setEngineSequence(List<String> seq) {
        mEngineSequence = seq;
    }

    public List<String> getEngineSequence() {
        return mEngineSequence;
    }

    public byte[] getScaleBuffer() {
        return mScaleBuffer;
    }

    public void setSacleBuffer(byte[] scaleBuffer) {
        this.mScaleBuffer = scaleBuffer;
    }
}
