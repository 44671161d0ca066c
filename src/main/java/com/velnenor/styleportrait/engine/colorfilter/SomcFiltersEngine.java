/*
 * JNI bindings into the native jni_filters library, which is loaded once when the class is first
 * used. ColorFilterEngine calls nativeColorFilgerApply with an array of engine ids and one of the
 * two flags.
 */
package com.velnenor.styleportrait.engine.colorfilter;

public class SomcFiltersEngine {
    static {
        // If the library cannot be loaded, the class fails to initialise and no native method can
        // be called.
        System.loadLibrary("jni_filters");
    }

    /**
     * Passed as the isCapture argument: FLAG_RGB for pictures and FLAG_YUV for preview.
     */
    public static final int FLAG_RGB = 1;

    public static final int FLAG_YUV = 0;

    public static final int KEY_BW = 5;

    public static final int KEY_CONTRAST = 1;

    public static final int KEY_CURVE = 6;

    public static final int KEY_HUE = 4;

    public static final int KEY_SATURATION = 2;

    public static final int KEY_SHARP = 3;

    /*
     * API for ColorFilter
     */
    public static native boolean nativeColorFilgerApply(byte[] input, int w, int h,
                                                        int[] engines, int isCapture);

    public static native void setContrastParameter(float value);

    public static native void setSaturationParameter(float value);

    public static native void setSharpParameter(float value);

    public static native void setHueParameter(float[] hsvrgb);

    public static native void setBWparameter(int[] adj);

    public static native void setCurveParameter(int[] adjRGB, int[] adjRed,
                                                int[] adjGreen, int[] adjBlue);

}
