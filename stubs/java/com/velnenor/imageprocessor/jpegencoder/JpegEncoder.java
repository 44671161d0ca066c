/*
 * Stand-in for the vendor JPEG encoder (com.velnenor.imageprocessor.jpegencoder): it encodes an
 * NV21 picture with android.graphics.YuvImage. Written for this project from its callers.
 */
package com.velnenor.imageprocessor.jpegencoder;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class JpegEncoder {

    /** The picture to encode: its size, format (ImageFormat.NV21) and JPEG quality. */
    public static class Parameters {
        final int width;
        final int height;
        final int imageFormat;
        final int quality;

        public Parameters(int width, int height, int imageFormat, int quality) {
            this.width = width;
            this.height = height;
            this.imageFormat = imageFormat;
            this.quality = quality;
        }
    }

    /** The encoded JPEG, or null when encoding failed. */
    public static class Result {
        public byte[] imageBuffer;
    }

    public static JpegEncoder create() {
        return new JpegEncoder();
    }

    public Result process(byte[] data, Parameters parameters) {
        Result result = new Result();
        try {
            YuvImage image = new YuvImage(data, parameters.imageFormat, parameters.width,
                    parameters.height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (image.compressToJpeg(new Rect(0, 0, parameters.width, parameters.height),
                    parameters.quality, out)) {
                result.imageBuffer = out.toByteArray();
            }
        } catch (RuntimeException e) {
            result.imageBuffer = null;
        }
        return result;
    }

    public void release() {
    }
}
