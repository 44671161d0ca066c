/*
 * Picks the recommended resolution list and default resolution string resources for a camera from
 * its widest supported picture width, reading both once at construction. The no-argument
 * constructor gives a placeholder with no options and an empty default. Fields are final, and
 * getResolutionOptions hands out a clone so callers cannot alter the stored array.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.content.Context;

import com.velnenor.android.addoncamera.styleportrait.R;

public class ResolutionOptions {

    private final int mMaxPictureSize;
    private final String[] mResolutionOptions;
    private final String mDefaultResolution;
    private final int mCameraId;

    /**
     * Placeholder: getResolutionOptions returns an empty array and getDefaultResolution an empty
     * string.
     */
    public ResolutionOptions() {
        mMaxPictureSize = 0;
        mResolutionOptions = new String[0];
        mDefaultResolution = "";
        mCameraId = 1;
    }

    public ResolutionOptions(Context context, int maxPictureSize, int cameraId) {
        mMaxPictureSize = maxPictureSize;
        mCameraId = cameraId;
        int IDResolutionOptions;
        int IDDefaultResolution;

        // Pick resources by the widest supported picture width
        switch (mMaxPictureSize) {
            case 4000:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_12m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_12m;
                break;
            case 3264:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_8m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_8m;
                break;
            // Widths 5344 and 4128 select the same main_13m resources, just as 5248 and 5984 share
            // the main_20m ones below.
            case 5344:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_13m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_13m;
                break;
            case 4128:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_13m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_13m;
                break;
            case 4096:
                // Only width 4096 also depends on the camera: id 0 takes the cosmos resources, any
                // other id the cosmos_front ones.
                if (mCameraId == 0) {
                    IDResolutionOptions = R.array.ux_recommended_resolution_array_main_13m_cosmos;
                    IDDefaultResolution = R.string.ux_recommended_default_resolution_main_13m_cosmos;
                } else {
                    IDResolutionOptions = R.array.ux_recommended_resolution_array_main_13m_cosmos_front;
                    IDDefaultResolution = R.string.ux_recommended_default_resolution_main_13m_cosmos_front;
                }
                break;
            case 5248:
            case 5984:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_20m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_20m;
                break;
            case 2592:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_5m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_5m;
                break;
            case 1920:
                // Width 1920 pairs the array named for front 2m and main 20m hdr3 with the
                // front_2m default string.
                IDResolutionOptions = R.array.ux_recommended_resolution_array_front_2m_main_20m_hdr3;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_front_2m;
                break;
            case 1280:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_front_1m;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_front_1m;
                break;
            case 2560:
                IDResolutionOptions = R.array.ux_recommended_resolution_array_main_5m_cosmos;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_main_5m_cosmos;
                break;
            default:
                // Any unlisted width, including 0 when no picture sizes were reported, falls back
                // to the front_vga resources.
                IDResolutionOptions = R.array.ux_recommended_resolution_array_front_vga;
                IDDefaultResolution = R.string.ux_recommended_default_resolution_front_vga;
                break;

        }
        // getStringArray and getString throw Resources.NotFoundException for an unknown id, so
        // every branch must name resources that exist.
        mResolutionOptions = context.getResources().getStringArray(IDResolutionOptions);
        mDefaultResolution = context.getResources().getString(IDDefaultResolution);
    }

    public String[] getResolutionOptions() {
        // The clone keeps callers from replacing entries in the stored array; String elements are
        // immutable, so a shallow copy is enough.
        return mResolutionOptions.clone();
    }

    public String getDefaultResolution() {
        return mDefaultResolution;
    }
}
