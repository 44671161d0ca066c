/*
 * Stand-in for the vendor face-navigation engine (com.sony.nui.portraitnavi), a plain one that
 * lets the camera run: it finds the faces in each frame it is given (skin-toned areas of the
 * NV21 picture), reports them, and tells the guidance that brings them into the target area of
 * the started mode, then that the picture is fixed. Written for this project from its callers.
 */
package com.sony.nui.portraitnavi;

import android.content.Context;

import com.sony.sba.FaceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortraitNaviEngine {
    /** Side in pixels of the blocks the frame is looked at in. */
    private static final int BLOCK = 8;
    /** A face smaller than this share of the frame's blocks is not taken for one. */
    private static final float MIN_FACE_SHARE = 0.002f;
    /** How far (share of the target's size) the faces may be off the target and still fix. */
    private static final float TOLERANCE = 0.25f;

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
        float w = width * (2f - closing);
        start(2, (1f - w) / 2f, (1f - height) / 2f, (1f + w) / 2f, (1f + height) / 2f);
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
        if (!mIsStarted || listener == null || yuv == null || mWidth < BLOCK || mHeight < BLOCK
                || yuv.length < mWidth * mHeight * 3 / 2) {
            return;
        }
        List<FaceData> faces = findFaces(yuv);
        if (faces.isEmpty()) {
            listener.onNotFind();
            return;
        }
        listener.onUpdateFace(faces.toArray(new FaceData[faces.size()]));
        if (faces.size() < mFaceCount) {
            listener.onNotFindOneOfYou();
            return;
        }
        float left = 1f;
        float top = 1f;
        float right = 0f;
        float bottom = 0f;
        for (int i = 0; i < mFaceCount; i++) {
            FaceData.AreaInfo a = faces.get(i).areaInfo;
            left = Math.min(left, a.x);
            top = Math.min(top, a.y);
            right = Math.max(right, a.x + a.width);
            bottom = Math.max(bottom, a.y + a.height);
        }
        float targetWidth = mTargetRight - mTargetLeft;
        float targetHeight = mTargetBottom - mTargetTop;
        float dx = (left + right - mTargetLeft - mTargetRight) / 2f;
        float dy = (top + bottom - mTargetTop - mTargetBottom) / 2f;
        float scale = (float) Math.sqrt((right - left) * (bottom - top)
                / (targetWidth * targetHeight));
        if (dx < -TOLERANCE * targetWidth) {
            listener.onTiltLeft();
        } else if (dx > TOLERANCE * targetWidth) {
            listener.onTiltRight();
        } else if (dy < -TOLERANCE * targetHeight) {
            listener.onTiltUp();
        } else if (dy > TOLERANCE * targetHeight) {
            listener.onTiltDown();
        } else if (scale < 1f - TOLERANCE) {
            if (mFaceCount > 1) {
                listener.onGetCloser();
            } else {
                listener.onBringCloser();
            }
        } else if (scale > 1f + TOLERANCE) {
            if (mFaceCount > 1) {
                listener.onStandFurtherAway();
            } else {
                listener.onPutFurther();
            }
        } else {
            listener.onFixed();
        }
    }

    /** The skin-toned areas of the frame, largest first, as shares of the frame. */
    private List<FaceData> findFaces(byte[] yuv) {
        int cols = mWidth / BLOCK;
        int rows = mHeight / BLOCK;
        boolean[] skin = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // The block's middle pixel and its V (Cr) and U (Cb) pair in the chroma plane.
                int x = c * BLOCK + BLOCK / 2;
                int y = r * BLOCK + BLOCK / 2;
                int luma = yuv[y * mWidth + x] & 0xff;
                int uv = mWidth * mHeight + (y / 2) * mWidth + (x & ~1);
                int cr = yuv[uv] & 0xff;
                int cb = yuv[uv + 1] & 0xff;
                skin[r * cols + c] = luma > 60 && cr >= 135 && cr <= 175 && cb >= 80 && cb <= 130;
            }
        }
        final List<int[]> areas = new ArrayList<int[]>();
        int[] stack = new int[cols * rows];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) {
                continue;
            }
            // left, top, right, bottom (in blocks) and the count of one connected area.
            int[] area = {cols, rows, 0, 0, 0};
            int size = 0;
            stack[size++] = start;
            skin[start] = false;
            while (size > 0) {
                int i = stack[--size];
                int c = i % cols;
                int r = i / cols;
                area[0] = Math.min(area[0], c);
                area[1] = Math.min(area[1], r);
                area[2] = Math.max(area[2], c + 1);
                area[3] = Math.max(area[3], r + 1);
                area[4]++;
                int[] next = {c > 0 ? i - 1 : -1, c < cols - 1 ? i + 1 : -1,
                        r > 0 ? i - cols : -1, r < rows - 1 ? i + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n]) {
                        skin[n] = false;
                        stack[size++] = n;
                    }
                }
            }
            if (area[4] >= Math.max(1, MIN_FACE_SHARE * cols * rows)) {
                areas.add(area);
            }
        }
        Collections.sort(areas, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return b[4] - a[4];
            }
        });
        List<FaceData> faces = new ArrayList<FaceData>();
        for (int i = 0; i < areas.size() && i < Math.max(1, mFaceCount); i++) {
            int[] area = areas.get(i);
            FaceData face = new FaceData();
            face.areaInfo.x = (float) area[0] / cols;
            face.areaInfo.y = (float) area[1] / rows;
            face.areaInfo.width = (float) (area[2] - area[0]) / cols;
            face.areaInfo.height = (float) (area[3] - area[1]) / rows;
            faces.add(face);
        }
        // Left to right, as the people stand in the frame.
        Collections.sort(faces, new Comparator<FaceData>() {
            @Override
            public int compare(FaceData a, FaceData b) {
                return Float.compare(a.areaInfo.x, b.areaInfo.x);
            }
        });
        return faces;
    }
}
