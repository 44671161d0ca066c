package com.velnenor.styleportrait.engine.defocus;

import android.content.Context;

/**
 * Defocuses the background of an RGBA picture in place: the area that DefocusJni's template puts
 * around the face stays sharp, the rest gets the blur kernel from DefocusJni, with a soft edge
 * between the two. The work is done on the CPU.
 */
public class LoadBitmapGPUTask {

    /** Set by the caller after each picture. */
    public static boolean save = false;

    /**
     * @param rect the face as {left, top, width, height, roll in degrees}
     */
    public static void processBitmapData(byte[] rgba, int width, int height, int[] rect,
            Context context) {
        if (rgba == null || rect == null || rect.length < 4 || rect[2] <= 0 || rect[3] <= 0
                || width <= 0 || height <= 0 || rgba.length < width * height * 4) {
            return;
        }
        int[] template = new int[4];
        DefocusJni.getTemplate(template);
        float cx = rect[0] + rect[2] * template[0] / 100f;
        float cy = rect[1] + rect[3] * template[1] / 100f;
        float rx = Math.max(1f, rect[2] * template[2] / 100f);
        float ry = Math.max(1f, rect[3] * template[3] / 100f);
        double roll = rect.length > 4 ? Math.toRadians(rect[4]) : 0;
        float cos = (float) Math.cos(roll);
        float sin = (float) Math.sin(roll);

        float[] kernel = new float[Math.max(width, height) / 200 * 2 + 5];
        DefocusJni.getCore(kernel.length, 1, kernel);
        byte[] blurred = blur(rgba, width, height, kernel);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float u = (dx * cos + dy * sin) / rx;
                float v = (dy * cos - dx * sin) / ry;
                // 0 inside the template's ellipse, rising to 1 a little outside it
                float mix = Math.min(1f, Math.max(0f, ((float) Math.sqrt(u * u + v * v) - 1f) / 0.3f));
                if (mix > 0f) {
                    int i = (y * width + x) * 4;
                    for (int k = 0; k < 3; k++) {
                        int sharp = rgba[i + k] & 0xff;
                        int soft = blurred[i + k] & 0xff;
                        rgba[i + k] = (byte) Math.round(sharp + (soft - sharp) * mix);
                    }
                }
            }
        }
    }

    /** The kernel across, then down, with the edges repeated. */
    private static byte[] blur(byte[] rgba, int width, int height, float[] kernel) {
        int half = kernel.length / 2;
        float[] across = new float[width * height * 3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int t = 0; t < kernel.length; t++) {
                    int sx = Math.min(width - 1, Math.max(0, x + t - half));
                    int s = (y * width + sx) * 4;
                    int d = (y * width + x) * 3;
                    for (int k = 0; k < 3; k++) {
                        across[d + k] += kernel[t] * (rgba[s + k] & 0xff);
                    }
                }
            }
        }
        byte[] out = rgba.clone();
        float[] sum = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum[0] = sum[1] = sum[2] = 0f;
                for (int t = 0; t < kernel.length; t++) {
                    int sy = Math.min(height - 1, Math.max(0, y + t - half));
                    for (int k = 0; k < 3; k++) {
                        sum[k] += kernel[t] * across[(sy * width + x) * 3 + k];
                    }
                }
                for (int k = 0; k < 3; k++) {
                    out[(y * width + x) * 4 + k] = (byte) Math.min(255, Math.round(sum[k]));
                }
            }
        }
        return out;
    }
}
