/*
 * Groups custom dimension types: Index names the dimension slots, while BuildInfo and LaunchedFrom
 * share the empty Value marker interface as dimension values.
 */
package com.velnenor.cameracommon.googleanalytics.parameters;

import android.os.Build;

public class CustomDimension {

    public enum BuildInfo implements Value {

        BUILD_MODEL(Build.MODEL),
        BUILD_ID(Build.ID),
        SAMPLE_RATE("fake-rate"),
        BUILD_TYPE(Build.TYPE);

        /**
         * Set once from Build fields when the enum loads, except SAMPLE_RATE, which holds a
         * literal.
         */
        public final String mName;

        BuildInfo(String name) {
            mName = name;
        }
    }

    public enum Index {

        ZERO, BUILD_MODEL, BUILD_ID, SAMPLE_RATE, BUILD_TYPE, LAUNCHED_FROM;
    }

    public interface Value {

    }

    public enum LaunchedFrom implements Value {

        LOCK_SCREEN, HW_CAMERA_KEY, HW_CAMERA_KEY_LOCK, HOME, ONE_SHOT_APP, SAME_PACKAGE, MODE_SELECTOR, OTHER;
    }
}
