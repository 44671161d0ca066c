/*
 * Reads a boolean system property, treating an unset property as false, to choose the product
 * region.
 */
package com.velnenor.uniformnatureinfo;

import android.os.SystemProperties;

public class Utils {
    private static final String CTA_PROPERTY = "ro.semc.enable.china_miit";

    public static boolean isChinaProduct() {
        return SystemProperties.getBoolean(CTA_PROPERTY, false);
    }
}
