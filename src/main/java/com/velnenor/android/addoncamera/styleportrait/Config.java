package com.velnenor.android.addoncamera.styleportrait;

/**
 * This file is used define configuration value for general use.
 */
public class Config {

    /**
     * Initial downscaling ratio of the preview.
     */
    public static final int PREVIEW_SCALE = 2;

}
