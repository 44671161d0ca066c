/*
 * Describes a colour-filter instruction: an array of Filter entries plus two marked resource
 * paths, which Gson serializes and parses back.
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

import com.google.gson.Gson;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

public class ColorFilter extends Instruction {

    /**
     * Adjuster codes matched against Filter.type, which is a String, so the codes are strings too.
     */
    public static final String BLACK_AND_WHITE_ADJUSTER = "1";
    public static final String HIGH_CONTRAST_ADJUSTER = "2";
    public static final String HIGH_SATURATION_ADJUSTER = "3";
    public static final String LOW_CONTRAST_ADJUSTER = "4";
    public static final String LOW_HUE_ADJUSTER = "5";
    public static final String SHARPNESS_ADJUSTER = "6";
    public static final String CURVE_ADJUSTER = "7";
    public static final String DEFOCUS_ADJUSTER = "8";

    public static class Filter { // Color Filter
        public String type;
        public int value;
        public int[][] curveValue;
    }

    @IsResourceFile
    public String overview;
    @IsResourceFile
    public String preview;
    public Filter[] filters;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static ColorFilter fromJson(String json) {
        return new Gson().fromJson(json, ColorFilter.class);
    }

}
