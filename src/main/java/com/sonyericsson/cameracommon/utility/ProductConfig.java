package com.sonyericsson.cameracommon.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Product facts read from the device configuration.
 */
public class ProductConfig {
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * The angle of the camera mount against the natural display orientation: 270 on a device
     * whose natural orientation is portrait, 0 on one that is landscape.
     */
    public static int getMountAngle(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean naturalPortrait = portrait != rotated;
        return naturalPortrait ? 270 : 0;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp
                >= TABLET_SMALLEST_WIDTH_DP;
    }
}
