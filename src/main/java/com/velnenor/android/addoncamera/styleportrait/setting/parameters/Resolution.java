/*
 * Maps each named picture resolution to a Rect of its pixel width and height, plus an optional
 * text resource, and filters the constants against the hardware's reported sizes. getOptions takes
 * the name list from HardwareCapability.RESOLUTION_CAPABILITY, or every constant when that list is
 * null. It keeps the entries whose width and height equal some Rect in
 * HardwareCapability.PICTURE_SIZE. getDefaultValue returns the capability's default name if that
 * name survives the filter, and VGA otherwise. While PICTURE_SIZE is null or empty, getOptions
 * yields an empty array, so the default falls back to VGA.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import android.graphics.Rect;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;
import com.velnenor.android.addoncamera.styleportrait.utils.HardwareCapability;
import com.velnenor.android.addoncamera.styleportrait.utils.ResolutionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of the resolution option
 *
 */
public enum Resolution implements ParameterValue {
    /**
     * When no customised list is given, getOptions returns matches in this declaration order, so
     * reordering constants changes the order callers see.
     */
    TWENTY_MP(-1, R.string.cam_strings_p_resolution_pixel_max_4x3_txt,
            new Rect(0, 0, 5248, 3936)),
    /**
     * Entries like this pass -1 as the text id, while labelled ones pass a string resource. The
     * icon id is -1 for every constant.
     */
    HDR_TWENTY_MP(-1, -1, new Rect(0, 0, 4998, 3748)),
    FIFTEEN_MP_WIDE(-1, R.string.cam_strings_p_resolution_pixel_max_16x9_txt,
            new Rect(0, 0, 5248, 2952)),
    THIRTEEN_MP(-1, -1, new Rect(0, 0, 4128, 3096)),
    THIRTEEN_MP_COSMOS(-1, -1,
            new Rect(0, 0, SizeConstantsCosmos.WIDTH_13MP_COSMOS,
                    SizeConstantsCosmos.HEIGHT_13MP_COSMOS)),
    HDR_TWELVE_MP(-1, -1, new Rect(0, 0, 3920, 2940)),
    TWELVE_MP(-1, -1, new Rect(0, 0, 4000, 3000)),
    TEN_MP(-1, -1, new Rect(0, 0, 4128, 2322)),
    NINE_MP(-1, -1, new Rect(0, 0, 4000, 2250)),
    HDR_NINE_MP(-1, -1, new Rect(0, 0, 3920, 2204)),
    HDR_NINE_MP_COSMOS(-1, -1,
            new Rect(0, 0, SizeConstantsCosmos.WIDTH_9MP_HDR_COSMOS,
                    SizeConstantsCosmos.HEIGHT_9MP_HDR_COSMOS)),
    EIGHT_MP(-1, R.string.cam_strings_p_resolution_pixel_8mp_4x3_txt,
            new Rect(0, 0, 3264, 2448)),
    EIGHT_MP_WIDE(-1, R.string.cam_strings_p_resolution_pixel_8mp_16x9_txt,
            new Rect(0, 0, 3840, 2160)),
    EIGHT_MP_WIDE_HOLLY(-1, -1,
            new Rect(0, 0, SizeConstantsHolly.WIDTH_8MP_HDR_HOLLY,
                    SizeConstantsHolly.HEIGHT_8MP_HDR_HOLLY)),
    HDR_SEVEN_MP(-1, R.string.cam_strings_p_resolution_pixel_7mp_4x3_txt,
            new Rect(0, 0, 3104, 2328)),
    SIX_MP(-1, -1, new Rect(0, 0, 3264, 1836)),
    HDR_SIX_MP(-1, -1, new Rect(0, 0, 3104, 1746)),
    FIVE_MP(-1, R.string.cam_strings_p_resolution_pixel_5mp_4x3_txt,
            new Rect(0, 0, 2592, 1944)),
    /**
     * FIVE_MP_WIDE has the same 3104x1746 size as HDR_SIX_MP, so one supported size can match both
     * constants.
     */
    FIVE_MP_WIDE(-1, -1, new Rect(0, 0, 3104, 1746)),
    FIVE_MP_COSMOS(-1, -1, new Rect(0, 0, SizeConstantsCosmos.WIDTH_5MP_COSMOS,
            SizeConstantsCosmos.HEIGHT_5MP_COSMOS)),
    THREE_MP(-1, R.string.cam_strings_p_resolution_pixel_3mp_4x3_txt,
            new Rect(0, 0, 2048, 1536)),
    THREE_MP_WIDE(-1, R.string.cam_strings_p_resolution_pixel_3_7mp_16x9_txt,
            new Rect(0, 0, 2560, 1440)),
    THREE_POINT_SEVEN_MP_WIDE(-1, R.string.cam_strings_p_resolution_pixel_3_7mp_16x9_large_txt,
            new Rect(0, 0, 2592, 1458)),
    TWO_MP(-1, R.string.cam_strings_p_resolution_pixel_2mp_4x3_txt,
            new Rect(0, 0, 1632, 1224)),
    HDR_TWO_MP(-1, R.string.cam_strings_p_resolution_pixel_1_7mp_4x3_txt,
            new Rect(0, 0, 1520, 1140)),
    TWO_MP_WIDE(-1, R.string.cam_strings_p_resolution_pixel_2mp_16x9_txt,
            new Rect(0, 0, 1920, 1080)),
    TWO_MP_WIDE_COSMOS(-1, R.string.cam_strings_p_resolution_pixel_2mp_16x9_txt,
            new Rect(0, 0, SizeConstantsCosmos.WIDTH_2MP_WIDE_COSMOS,
                    SizeConstantsCosmos.HEIGHT_2MP_WIDE_COSMOS)),
    HDR_TWO_MP_WIDE(-1, R.string.cam_strings_p_resolution_pixel_1_8mp_16x9_txt,
            new Rect(0, 0, 1824, 1026)),
    ONE_MP(-1, -1, new Rect(0, 0, 1280, 960)),
    ONE_MP_NARROW(-1, -1, new Rect(0, 0, 1280, 720)),
    VGA(-1, -1, new Rect(0, 0, 640, 480)),
    UXGA(-1, R.string.cam_strings_p_resolution_pixel_uxga_txt,
            new Rect(0, 0, 1600, 1200)),
    ;

    private final int mIconId;
    private final int mTextId;
    /**
     * Only width() and height() are compared during filtering, so the 0,0 origin of each Rect
     * plays no part in matching.
     */
    private final Rect mPictureRect;

    Resolution(int iconId, int textId, Rect pictureRect) {
        mIconId = iconId;
        mTextId = textId;
        mPictureRect = pictureRect;
    }

    @Override
    public Parameters key() {
        return Parameters.RESOLUTION;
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
     * @return The picture rectangle
     */
    public Rect pictureRect() {
        // The same Rect instance is returned on every call, so changing it changes the size every
        // later user of this constant sees.
        return mPictureRect;
    }

    /**
     * Returns an array of all resolutions that are included in both all resolution
     * capabilities file and the array fetched from the Camera API.
     *
     * @return An array with all resolution options that is allowed.
     */
    public static Resolution[] getOptions() {
        // The list stays empty when PICTURE_SIZE is null or empty, so callers get a zero-length
        // array rather than null.
        ArrayList<Resolution> options = new ArrayList<Resolution>();
        //It might happen that this clause will be called before PICTURE_SIZE will be initialized.
        //Needs sanity check.
        if (HardwareCapability.PICTURE_SIZE != null && !HardwareCapability.PICTURE_SIZE.isEmpty()) {
            // Resolution options from the all resolution capabilities file.
            String[] array = HardwareCapability.RESOLUTION_CAPABILITY.getResolutionOptions();
            // The order of the result follows this expected list, not the order of PICTURE_SIZE.
            Resolution[] expectedOptions = getExpectedOptions(array);
            for (Resolution value : expectedOptions) {
                // The break after the first match adds a constant at most once, even if
                // PICTURE_SIZE lists its size twice. Two different constants with equal sizes are
                // still both added when both are expected.
                for (Rect supportedValue : HardwareCapability.PICTURE_SIZE) {
                    if (value.mPictureRect.width() == supportedValue.width()
                            && value.mPictureRect.height() == supportedValue.height()) {
                        options.add(value);
                        break;
                    }
                }
            }
        }
        return options.toArray(new Resolution[0]);
    }

    /**
     * Gets the expected resolution options based on the customized option and all values.
     *
     * @param customizedOptions
     *            The customized options. Null if the customization is not used.
     * @return The expected resolution options.
     */
    private static Resolution[] getExpectedOptions(String[] customizedOptions) {
        List<Resolution> expectedOptions = new ArrayList<Resolution>();
        // A null list means every constant is a candidate. An empty non-null list yields no
        // candidates, so getOptions returns an empty array.
        if (customizedOptions != null) {
            for (String value : customizedOptions) {
                // Each string must be an exact constant name: an unknown name makes valueOf throw
                // IllegalArgumentException, which aborts getOptions.
                expectedOptions.add(valueOf(value));
            }
            return expectedOptions.toArray(new Resolution[0]);
        } else {
            return Resolution.values();
        }
    }

    /**
     * @return The default value of the resolution if supported, otherwise use VGA
     * as fall back solution.
     */
    public static Resolution getDefaultValue() {
        ResolutionOptions resolution = HardwareCapability.RESOLUTION_CAPABILITY;
        // The name is resolved before any filtering, so an unknown or null default name throws
        // here instead of falling back to VGA.
        Resolution def = Resolution.valueOf(resolution.getDefaultResolution());
        Resolution[] options = Resolution.getOptions();
        // The default is returned only if it appears among the supported options. For example, if
        // the default names EIGHT_MP but PICTURE_SIZE has no 3264x2448 entry, no element matches
        // and VGA is returned.
        for (Resolution reso : options) {
            if (reso.equals(def)) {
                def = Resolution.valueOf(resolution.getDefaultResolution());
                return def;
            }
        }
        // Worst case, we want to see photo in any case
        return VGA;
    }
}
