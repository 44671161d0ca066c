/*
 * Defines the three aspect-ratio choices under the ASPECT_RATIO key and computes a cached picture
 * Rect. getPictureRect scans Resolution.getOptions for entries whose width-to-height ratio lies
 * within THRESHOLD of 16:9. It picks the middle one and keeps it in a static field until a caller
 * passes changed as true.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import android.graphics.Rect;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;
import com.velnenor.android.addoncamera.styleportrait.utils.HardwareCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of the ratio values for the resolution option.
 *
 */
public enum ResolutionRatio implements ParameterValue {
    ASPECT_RATIO_169(R.drawable.ic_cam_ratio_169_landscape,
            R.string.cam_strings_p_resolution_169_txt),
    ASPECT_RATIO_43(R.drawable.ic_cam_ratio_43_landscape,
            R.string.cam_strings_p_resolution_43_txt),
    ASPECT_RATIO_11(R.drawable.ic_cam_ratio_11_landscape,
            R.string.cam_strings_p_resolution_11_txt);

    private final int mIconId;
    private final int mTextId;

    /**
     * A size counts as wide when its ratio lies within 0.02 of this value. For example, 1920x1088
     * gives 1.7647, which is 0.0131 away, so it qualifies; 4:3 gives 1.3333 and does not.
     */
    private static final float RATIO169 = 1.777778f;
    private static final float THRESHOLD = 0.02f;
    /**
     * This static cache is shared by all callers. It stays null until the first getPictureRect
     * call and is replaced only when it is null or changed is true.
     */
    private static Rect gPictureRect = null;

    ResolutionRatio(int iconId, int textId) {
        mIconId = iconId;
        mTextId = textId;
    }

    @Override
    public Parameters key() {
        return Parameters.ASPECT_RATIO;
    }

    @Override
    public int iconId() {
        return mIconId;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    /**
     * @param changed
     *            Information if the resolution has changed or not
     * @return The picture rect.
     */
    public static Rect getPictureRect(boolean changed) {
        if (gPictureRect == null || changed) {
            Resolution[] resos = Resolution.getOptions();
            ArrayList<Resolution> reso169 = new ArrayList<Resolution>();
            for (Resolution reso : resos) {
                Rect reco = reso.pictureRect();
                int width = reco.width();
                int height = reco.height();
                // The negated greater-than keeps every ratio whose difference is at most
                // THRESHOLD, the boundary included.
                if (!(Math.abs((float)width / height - RATIO169) > THRESHOLD)) {
                    reso169.add(reso);
                }
            }
            if (reso169.size() == 0) {
                // With no wide option, PICTURE_SIZE must be non-null and non-empty here, or get(0)
                // throws.
                gPictureRect = HardwareCapability.PICTURE_SIZE.get(0);
            } else {
                // (size - 1) / 2 picks the lower middle entry. With four wide options it gives 3 /
                // 2 = 1, the second entry in getOptions order.
                int num = reso169.size() - 1;
                int middle = num / 2;
                Resolution reso = reso169.get(middle);
                gPictureRect = reso.pictureRect();
            }
        }
        return gPictureRect;
    }

    /**
     * @return All possible resolution ratios
     */
    public static ResolutionRatio[] getOptions() {
        // A new array in 16:9, 4:3, 1:1 order is built on every call.
        List<ResolutionRatio> expectedOptions = new ArrayList<ResolutionRatio>();
        expectedOptions.add(ResolutionRatio.ASPECT_RATIO_169);
        expectedOptions.add(ResolutionRatio.ASPECT_RATIO_43);
        expectedOptions.add(ResolutionRatio.ASPECT_RATIO_11);
        return expectedOptions.toArray(new ResolutionRatio[0]);
    }

    /**
     * @return The default value of the resolution ratio option
     */
    public static ResolutionRatio getDefaultValue() {
        return ResolutionRatio.ASPECT_RATIO_169;
    }
}
