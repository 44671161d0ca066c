package com.sonyericsson.cameracommon.utility;

/**
 * Rotation helpers.
 */
public class RotationUtil {
    /** Rounds any angle to the nearest of 0, 90, 180 and 270. */
    public static int getNormalizedRotation(int degree) {
        int normalized = ((degree % 360) + 360) % 360;
        return ((normalized + 45) / 90 % 4) * 90;
    }
}
