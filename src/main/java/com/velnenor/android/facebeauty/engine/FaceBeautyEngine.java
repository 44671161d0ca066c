/*
 * Declares the contract for a face-beauty engine: lifecycle calls, face detection on RGB or YUV
 * byte buffers, beautifying frames with chosen styles, and lookup of style, beam and frame ids
 * with their names and preview drawables. Detection returns RendererManagerProxy.FaceRect arrays,
 * the same type the first RGB beautify overload accepts as rectList.
 */
package com.velnenor.android.facebeauty.engine;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

public interface FaceBeautyEngine {
    // Beautify related methods
    void initEngine();

    void releaseEngine();

    void realClear();

    void realRelease();

    RendererManagerProxy.FaceRect[] faceDetectRgb(byte[] data, int width, int height,
            int dataRotation, float bitmapScale, RendererManagerProxy.FaceRect[] rectList);

    RendererManagerProxy.FaceRect[] faceDetectYuv(byte[] data, int width, int height,
            int dataRotation);

    void realAddYuvWithDifferentStyle(byte[] data, Rect faceRect, int[] styles, int beautyMode,
            int[] beauty, boolean mirror, int[] params, int dataRotation);

    int beautyStyleRgbWithDifferentStyle(int[] indexArray, int[] styles, int beautyMode,
            byte[] data, int width, int height,
            int dataRotation, RendererManagerProxy.FaceRect[] rectList);

    /**
     * Second overload adds a rotation flag, a frame style, extra params and the same info and
     * timer inputs that getFrame takes.
     */
    int beautyStyleRgbWithDifferentStyle(int[] indexArray, int beautyMode, int[] styles,
            boolean needRotate, int frameStyle, byte[] data, int width, int height,
            int dataRotation, String info, long timer, int[] params);

    int[] getStyleList();

    int[] getBeamList();

    int[] getFrameList();

    String getStyleName(int id);

    Drawable getNoneStyleDemo(int dataRotation);

    Drawable getStyleDemo(int id, int dataRotation);

    Drawable getBeamDemo(int id, int dataRotation);

    Drawable getFrameDemo(int id, int dataRotation);

    Drawable getFrame(int id, Rect rect, int dataRotation, String info, long timer);
}
