package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

/**
 * Constants for the holly hardware resolutions.
 */
public class SizeConstantsHolly {
    // Constants for holly
    public static final int WIDTH_21MP_HOLLY = 5344;
    public static final int HEIGHT_21MP_HOLLY = 4016;
    /**
     * 3328x1872 is a 16:9 size: 3328/1872 ≈ 1.778.
     */
    public static final int WIDTH_8MP_HDR_HOLLY = 3328;
    public static final int HEIGHT_8MP_HDR_HOLLY = 1872;
}
