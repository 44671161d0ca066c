package com.sonyericsson.android.addoncamera.artfilter.effect;

/**
 * Converts frames between the formats of the camera and of an effect engine.
 */
public interface ImageFormatConvertor {
    void release();
}
