/*
 * Declares the callbacks an effect capturer implements: setup and release, a taken-picture hook
 * with image bytes and saving request, a shutter hook, and a completion query.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.capturer;

import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;

public interface EffectCapturer {
    public void prepare();

    public void release();

    public void onTakePictureDone(byte[] baseImage, PhotoSavingRequest photoInfo);

    public void onShutterDone(PhotoSavingRequest photoInfo);

    public boolean isAllCaptureDone();
}
