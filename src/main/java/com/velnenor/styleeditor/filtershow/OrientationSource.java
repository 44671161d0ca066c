package com.velnenor.styleeditor.filtershow;

/**
 * Source of display rotation and orientation compensation.
 */
public interface OrientationSource {

    /** Get display rotation. */
    int getDisplayRotation();

    /** Get orientation compensation. */
    int getCompensation();
}
