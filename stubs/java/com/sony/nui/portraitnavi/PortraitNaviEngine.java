/*
 * Stand-in for the vendor face-navigation engine (com.sony.nui.portraitnavi), a plain one that
 * lets the camera run: it takes the middle of each frame as the face (the people in front of
 * the camera), reports it, and tells the guidance to reach the target area of the started mode,
 * then that the picture is fixed. Written for this project from its callers.
 */
package com.sony.nui.portraitnavi;

import android.content.Context;

import com.sony.sba.FaceData;

public class PortraitNaviEngine {
    /** The face takes this share of the frame's height, centred. */
    private static final float FACE_SHARE = 0.3f;

    private PortraitNaviListener mListener;
    private int mWidth;
    private int mHeight;
    private boolean mIsStarted;
    private int mFaceCount;
    private float mTargetLeft;
    private float mTargetTop;
    private float mTargetRight;
    private float mTargetBottom;

    public PortraitNaviEngine(Context context) {
    }

    public void setLisener(PortraitNaviListener listener) {
        mListener = listener;
    }

    public void setPreviewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** One person, to be placed in the area given as shares of the frame. */
    public void startSingleMode(float left, float top, float right, float bottom,
            boolean isLandscape) {
        start(1, left, top, right, bottom);
    }

    /** Two people, side by side in the middle. */
    public void startDuetMode(boolean isLandscape) {
        start(2, 0.2f, 0.2f, 0.8f, 0.8f);
    }

    /** Two people close together, in an area of the given shares. */
    public void startCoupleMode(float width, float height, float closing, boolean isLandscape) {
        start(2, (1f - width) / 2f, (1f - height) / 2f, (1f + width) / 2f, (1f + height) / 2f);
    }

    private void start(int faceCount, float left, float top, float right, float bottom) {
        mFaceCount = faceCount;
        mTargetLeft = left;
        mTargetTop = top;
        mTargetRight = right;
        mTargetBottom = bottom;
        mIsStarted = true;
    }

    public void stop() {
        mIsStarted = false;
    }

    /** Looks at an NV21 frame of the preview size and gives the guidance for it. */
    public void updateFrame(byte[] yuv) {
        PortraitNaviListener listener = mListener;
        if (!mIsStarted || listener == null || yuv == null || mWidth <= 0 || mHeight <= 0
                || yuv.length < mWidth * mHeight) {
            return;
        }
        float h = FACE_SHARE;
        float w = h * mHeight / mWidth;
        FaceData[] faces = new FaceData[mFaceCount];
        float total = w * mFaceCount;
        for (int i = 0; i < mFaceCount; i++) {
            faces[i] = new FaceData();
            faces[i].areaInfo.x = 0.5f - total / 2f + i * w;
            faces[i].areaInfo.y = 0.5f - h / 2f;
            faces[i].areaInfo.width = w;
            faces[i].areaInfo.height = h;
        }
        listener.onUpdateFace(faces);
        float left = faces[0].areaInfo.x;
        float right = left + total;
        float top = faces[0].areaInfo.y;
        float bottom = top + h;
        if (left < mTargetLeft) {
            listener.onTiltLeft();
        } else if (right > mTargetRight) {
            listener.onTiltRight();
        } else if (top < mTargetTop) {
            listener.onTiltUp();
        } else if (bottom > mTargetBottom) {
            listener.onTiltDown();
        } else {
            mIsStarted = false;
            listener.onFixed();
        }
    }
}
