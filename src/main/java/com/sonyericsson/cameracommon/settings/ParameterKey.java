package com.sonyericsson.cameracommon.settings;

/**
 * The key of one camera parameter.
 */
public interface ParameterKey {
    String name();
}
