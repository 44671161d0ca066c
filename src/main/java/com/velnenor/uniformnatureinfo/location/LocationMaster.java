package com.velnenor.uniformnatureinfo.location;

/**
 * The Android implementation returns null when no location is known.
 */
public interface LocationMaster {
    UniformLocation getCurrentLocation();
    UniformLocation getLocation(double longitude, double latitude);
}
