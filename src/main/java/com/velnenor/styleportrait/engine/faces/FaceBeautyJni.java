/*
 * Static JNI entry points for face detection, beautification and background blur, backed by two
 * native libraries loaded when the class initializes. Detection methods take a YUV-style byte
 * frame or a Bitmap plus a caller FaceRect array and return a FaceRect array. The styling methods
 * take many lookup-table arrays, often paired with an explicit length.
 */
package com.velnenor.styleportrait.engine.faces;

import android.graphics.Bitmap;

public class FaceBeautyJni {
    static {
        // If either library fails to load, System.loadLibrary throws UnsatisfiedLinkError and the
        // class cannot be initialized. The libraries are loaded in this fixed order.
        System.loadLibrary("arcsoft_beauty_shot");
        System.loadLibrary("somcfacebeauty");
    }

    public static native int init(int iRotate);

    public static native void release(int faceData);

    public static native int backgroundBlur(byte[] yuv, int width, int height);

    public static native int backgroundBlurBitmap(Bitmap bmp, int width, int height);

    public static native int getVersion();

    public static native FaceRect[] faceDetect(int format, byte[] yuv, int width, int height,
            FaceRect[] faces);

    public static native FaceRect[] faceDetectForBitmap(Bitmap inBitmap, int rotation, int faceindex, FaceRect[] faces);

    /**
     * The integer width and height come after the buffers here, unlike faceDetect where they
     * follow the frame.
     */
    public static native FaceRect[] faceDetectAndBeautyFaceFull(int color_mode, byte[] frame, int[] freq,
            byte[] systemClockSecondsRef, int aCurve, byte[] sideGlow, int sideGlowLength,
            byte[] styleValue, int styleValueLength, byte[] backlight, int backlightFactor,
            int width, int height, FaceRect[] faces);

    // process bitmap with different style
    public static native int faceDetectAndBeautyFaceForBitmapWithDifferentStyle(Bitmap inBitmap,
            int modeType, int enableCng, int maxFaceNumber, int maxFaceCnt,
            int[] skinLUT, int iStyle,
            byte[] eyeLUTLeft, byte[] eyeLUTRight, byte[] blushLUT, byte[] keepLUT,
            byte[] styleLUT, byte[] styleValue, int styleValueLength, byte[] backlightLUT,
            int[] backlightFactorLevel, byte[] lipLUT, byte[] lipGlowLUTLeft, byte[] lipGlowLUTRight,
            byte[] jawLUT, byte[] orgJawLUT, byte[] eyeLightLUT,
            FaceRect[] faces, int maxMakeUpFaceNumber, int aMakeupDegree, int aFaceRefinement,
            int rotation);

    /**
     * The parameter setup is split across two calls; both return an int status from native code.
     */
    public static native int beautyFaceSetParameters1(int color_mode, byte[] frame, int skinlut,
            byte[] backlight, int backlightstrength);

    public static native int beautyFaceSetParameters2(int style,
            byte[] aSideGlow, int aSideGlowLength, byte[] aStyleValue, int aStyleValueLength);

    public static native int beautyFaceLite(int rotation, byte[] frame, int[] CurveLut, int width,
            int height);

    public static native void loadStyleSettings(int kStyle, byte[] frame, int[] skinlut);

    public static native void beautyStyleYuvLoadStyle(int kStyle, byte[] frame, int[] skinlut,
            int level);

    public static native FaceRect[] beautyStyleYuvFaceDetect(int kStyle, byte[] frame, int width,
            int height, FaceRect[] faces);

    public static native void beautyStyleYuvBeauty(int kStyle, byte[] frame, int width, int height);

    /**
     * Named int codes 0 to 3 passed to native methods.
     */
    public enum FACE_WITH_CNG {
        BASE(0),
        EYE_MAKEUP(1),
        BLUSH(2),
        CATCHLIGHT(3);

        private final int mValue;

        private FACE_WITH_CNG(int value) {
            mValue = value;
        }

        /**
         * Returns the stored code rather than ordinal(), so reordering the constants would not
         * change the values sent to native code.
         */
        public int toInt() {
            return mValue;
        }
    }
}
