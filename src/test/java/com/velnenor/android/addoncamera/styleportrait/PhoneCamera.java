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
    /** The preview sizes each camera (0 back, 1 front) offers. */
    static final String[] sPreviewSizes = {"1920x1080,1280x720,960x540,640x480",
            "1920x1080,1280x720,960x540,640x480"};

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
            p.set("preview-size-values", sPreviewSizes[back ? 0 : 1]);
            Camera.Size first = p.getSupportedPreviewSizes().get(0);
            p.setPreviewSize(first.width, first.height);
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
    // ---- focus, shutter and zoom, as a phone's camera does them, later on the main looper ----

    /** A phone's camera focuses in this long. */
    static final long FOCUS_MS = 300;
    private static final android.os.Handler sMain =
            new android.os.Handler(android.os.Looper.getMainLooper());
    private Camera.OnZoomChangeListener mZoomListener;
    private int mZoomTarget = -1;

    @Override
    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        sMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, mReal);
                }
            }
        }, FOCUS_MS);
    }

    /** The shutter, then the JPEG of the picture size (a gradient, see {@link #jpeg}). */
    @Override
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Size size = mReal.getParameters().getPictureSize();
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(jpeg(size.width, size.height), mReal);
                }
            }
        });
    }

    /**
     * A phone camera's JPEG: red to blue from left to right with a bright middle band, and the
     * Exif a camera writes (dates, pixel size, custom rendered, a 160x120 thumbnail).
     */
    static byte[] jpeg(int width, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 255 - x * 255 / width;
                int g = Math.abs(y - height / 2) < height / 4 ? 200 : 60;
                image.setRGB(x, y, (r << 16) | (g << 8) | (255 - r));
            }
        }
        java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(160, 120,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(image, 0, 0, 160, 120, null);
        byte[] body = encode(image);
        byte[] thumbnail = encode(thumb);
        // Exif in APP1: IFD0 (date, Exif IFD), Exif IFD (dates, size, custom rendered), the date
        // strings, IFD1 (thumbnail offset and length), the thumbnail. Offsets count from the
        // TIFF header.
        java.nio.ByteBuffer t = java.nio.ByteBuffer.allocate(194 + thumbnail.length)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        t.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        t.putShort((short) 2);
        entry(t, 0x0132, 2, 20, 104);
        entry(t, 0x8769, 4, 1, 38);
        t.putInt(164);
        t.putShort((short) 5);
        entry(t, 0x9003, 2, 20, 124);
        entry(t, 0x9004, 2, 20, 144);
        entry(t, 0xa002, 4, 1, width);
        entry(t, 0xa003, 4, 1, height);
        entry(t, 0xa401, 3, 1, 0);
        t.putInt(0);
        for (int i = 0; i < 3; i++) {
            t.put("2026:01:01 12:00:00\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }
        t.putShort((short) 2);
        entry(t, 0x0201, 4, 1, 194);
        entry(t, 0x0202, 4, 1, thumbnail.length);
        t.putInt(0);
        t.put(thumbnail);
        byte[] tiff = t.array();
        int dqt = 2;
        while ((body[dqt + 1] & 0xff) != 0xdb) {
            dqt += 2 + ((body[dqt + 2] & 0xff) << 8 | (body[dqt + 3] & 0xff));
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int length = 2 + 6 + tiff.length;
        out.write(0xff);
        out.write(0xd8);
        out.write(0xff);
        out.write(0xe1);
        out.write(length >> 8);
        out.write(length & 0xff);
        out.write("Exif\0\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, 6);
        out.write(tiff, 0, tiff.length);
        out.write(body, dqt, body.length - dqt);
        return out.toByteArray();
    }

    private static void entry(java.nio.ByteBuffer t, int tag, int type, int count, int value) {
        t.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3) {
            t.putShort((short) value).putShort((short) 0);
        } else {
            t.putInt(value);
        }
    }

    private static byte[] encode(java.awt.image.BufferedImage image) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private boolean mFeeding;

    @Override
    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        mFeeding = callback != null;
        if (callback == null) {
            // As on a phone, a null callback clears the queued buffers.
            synchronized (mFreeBuffers) {
                mFreeBuffers.clear();
            }
        }
    }

    /** True while the last opened camera previews into a callback, as a running preview does. */
    static boolean isFeeding() {
        Camera camera = sLastOpened;
        if (camera == null) {
            return false;
        }
        PhoneCamera shadow = org.robolectric.shadow.api.Shadow.extract(camera);
        return shadow.isPreviewing() && shadow.mFeeding;
    }

    @Implementation
    protected void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
        mZoomListener = listener;
    }

    /** Steps the zoom towards the value, one step each 30 ms, telling the listener each. */
    @Implementation
    protected void startSmoothZoom(int value) {
        mZoomTarget = value;
        sMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mZoomTarget < 0 || mReal.getParameters() == null) {
                    return;
                }
                Camera.Parameters p = mReal.getParameters();
                int zoom = p.getZoom() + Integer.signum(mZoomTarget - p.getZoom());
                p.setZoom(zoom);
                setParameters(p);
                boolean stopped = zoom == mZoomTarget;
                if (stopped) {
                    mZoomTarget = -1;
                } else {
                    sMain.postDelayed(this, 30);
                }
                if (mZoomListener != null) {
                    mZoomListener.onZoomChange(zoom, stopped, mReal);
                }
            }
        }, 30);
    }

    @Implementation
    protected void stopSmoothZoom() {
        if (mZoomTarget >= 0 && mZoomListener != null) {
            mZoomTarget = -1;
            mZoomListener.onZoomChange(mReal.getParameters().getZoom(), true, mReal);
        }
        mZoomTarget = -1;
    }
}
