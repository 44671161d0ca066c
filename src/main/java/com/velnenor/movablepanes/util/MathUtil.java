package com.velnenor.movablepanes.util;

/**
 * Small math helpers.
 */
public class MathUtil {

    private MathUtil() {
    }

    /**
     * Limits a value to the range min..max.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Limits a value to the range min..max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
