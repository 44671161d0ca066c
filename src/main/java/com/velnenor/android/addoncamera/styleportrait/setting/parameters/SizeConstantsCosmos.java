/*
 * Holds the pixel widths and heights that Resolution uses to build its COSMOS-suffixed rectangles,
 * such as 4096x3072 for THIRTEEN_MP_COSMOS.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

/**
 * Constants for the cosmos hardware resolutions.
 *
 */
public class SizeConstantsCosmos {
    // Constants for cosmos
    public static final int WIDTH_13MP_COSMOS = 4096;
    public static final int HEIGHT_13MP_COSMOS = 3072;
    public static final int WIDTH_5MP_COSMOS = 2560;
    public static final int HEIGHT_5MP_COSMOS = 1920;
    public static final int WIDTH_9MP_HDR_COSMOS = 3920;
    public static final int HEIGHT_9MP_HDR_COSMOS = 2208;
    public static final int WIDTH_2MP_WIDE_COSMOS = 1920;
    /**
     * A height of 1088 rather than 1080 keeps TWO_MP_WIDE_COSMOS from matching the same hardware
     * size as TWO_MP_WIDE.
     */
    public static final int HEIGHT_2MP_WIDE_COSMOS = 1088;
}
