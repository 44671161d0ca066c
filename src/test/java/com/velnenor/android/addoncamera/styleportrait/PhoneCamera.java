package com.velnenor.android.addoncamera.styleportrait;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera device: Robolectric's camera with the parameters a phone's camera reports
 * (the back one with flash and zoom), and the last opened camera kept for pushing frames.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    static Camera sLastOpened;

    @RealObject
    private Camera mReal;
    private boolean mGiven;
    private final java.util.ArrayDeque<byte[]> mFreeBuffers = new java.util.ArrayDeque<byte[]>();

    @Override
    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        synchronized (mFreeBuffers) {
            mFreeBuffers.add(buffer);
        }
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        if (sLastOpened == mReal) {
            sLastOpened = null;
        }
    }

    /**
     * Delivers a preview frame (an NV21 grey ramp of the preview size) in a free callback buffer
     * of the last opened camera; false when it is not previewing or has no free buffer.
     */
    static boolean pushFrame() {
        Camera camera = sLastOpened;
        if (camera == null) {
            return false;
        }
        PhoneCamera shadow = org.robolectric.shadow.api.Shadow.extract(camera);
        if (!shadow.isPreviewing()) {
            return false;
        }
        byte[] buffer;
        synchronized (shadow.mFreeBuffers) {
            buffer = shadow.mFreeBuffers.poll();
        }
        if (buffer == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int ySize = Math.min(buffer.length, size.width * size.height);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = i < ySize ? (byte) (16 + (i % size.width) * 200 / size.width) : (byte) 128;
        }
        paintFace(buffer, size.width, size.height);
        shadow.invokePreviewCallback(buffer);
        return true;
    }

    /** A face in front of the camera, as shares of the frame (left, top, right, bottom), or null. */
    static volatile float[] sFace;

    /** Paints the face skin-toned (Y 150, Cr 150, Cb 110) into the NV21 frame. */
    private static void paintFace(byte[] nv21, int width, int height) {
        float[] face = sFace;
        if (face == null) {
            return;
        }
        for (int y = (int) (face[1] * height); y < (int) (face[3] * height); y++) {
            for (int x = (int) (face[0] * width); x < (int) (face[2] * width); x++) {
                nv21[y * width + x] = (byte) 150;
                int uv = width * height + (y / 2) * width + (x & ~1);
                nv21[uv] = (byte) 150;
                nv21[uv + 1] = (byte) 110;
            }
        }
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        sLastOpened = camera;
        return camera;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = super.getParameters();
        if (!mGiven) {
            mGiven = true;
            boolean back = getLastOpenedCameraId() == 0;
            p.set("preview-size-values", "1920x1080,1280x720,960x540,640x480");
            p.setPreviewSize(1280, 720);
            p.set("picture-size-values", back ? "4160x2340,3840x2160,1920x1080,640x480"
                    : "1920x1080,1280x720,640x480");
            p.setPictureSize(1920, 1080);
            p.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            p.setPreviewFpsRange(15000, 30000);
            p.set("preview-format", "yuv420sp");
            p.set("picture-format", "jpeg");
            p.set("focus-mode-values", back ? "auto,continuous-picture" : "fixed");
            p.set("focus-mode", back ? "auto" : "fixed");
            if (back) {
                p.set("flash-mode-values", "off,auto,on,torch");
                p.set("flash-mode", "off");
                p.set("flash-duty", "0");
                p.set("zoom-supported", "true");
                p.set("smooth-zoom-supported", "true");
                p.set("max-zoom", "10");
                p.set("zoom-ratios", "100,120,140,160,180,200,220,240,260,280,300");
                p.set("zoom", "0");
            }
            super.setParameters(p);
        }
        return p;
    }
}
