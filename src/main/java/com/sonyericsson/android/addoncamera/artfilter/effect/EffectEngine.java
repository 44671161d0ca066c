package com.sonyericsson.android.addoncamera.artfilter.effect;

import android.graphics.Bitmap;

/**
 * A native effect engine that the native effectors drive: it works on preview frames and on one
 * picture at a time.
 */
public interface EffectEngine {
    void initialize(String inputFormat, String outputFormat, int width, int height);

    void finish();

    void setEffectParam(String key, int[] values);

    void fetchRgbColorLevelOnPreviewFrame(int x, int y, int radius, int[] rgbOut);

    void prepareOneShotEffectPicture(int width, int height);

    void releaseOneShotEffectPicture();

    void releaseHarrisEffectPicture();

    void setOneShotEffectPictureElement(int[] element, int index);

    void doOneShotEffectPicture(Bitmap bitmap);

    void doResizeToPictureSize(Bitmap dst, Bitmap src);
}
