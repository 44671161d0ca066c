/*
 * Exposes native routines from the "optimize" library for converting between RGB and YUV byte
 * buffers, scaling YUV data and mirroring a bitmap buffer that has no separate output array.
 */
package com.velnenor.android.selfportrait;

public class Optimize {
    static {
        // Runs once at class initialization, before any native method can be called.
        System.loadLibrary("optimize");
    }

    public native static void rgb2yuv(final byte[] rgb, final byte[] yuv,
            final int width, final int height);

    public native static void yuv2rgb(final byte[] yuv, final byte[] rgb,
            final int width, final int height);

    public native static void scale2yuv(final byte[] yuv, byte[] scaledYuv,
            final int preWidth, final int preHeight);

    public native static void mirrorBitmap(final byte[] srcBitmap,
            final int width, final int height);

}
