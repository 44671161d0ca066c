package com.velnenor.styleportrait.engine;

import android.graphics.Bitmap;

/**
 * To optimization the rotate of image file.
 */
public class Optimize {
    static {
        // Runs on first use of the class, before either native method can be called. A missing
        // library throws UnsatisfiedLinkError here.
        System.loadLibrary("optimizerotate");
    }

    /**
     * Function for optimize rotate image.
     *
     * @param bytes  the buffer of bytes for image
     * @param rotate the buffer of bytes for image
     * @param width  the width of image
     * @param height the height of image
     */
    public static native void rotateRGBA90(byte[] bytes, byte[] rotate, int width,
            int height);

    /**
     * The default implement of white balance.
     *
     * @param bit the bitmap for white balance.
     */
    public static native void whiteBalance(Bitmap bit);
}
