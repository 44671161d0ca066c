/*
 * Static snapshot of one camera's capabilities, filled by update from Camera.Parameters. Readers
 * must wait for update, since the fields start null or false. Picture sizes are converted first
 * because getPictureSize reads PICTURE_SIZE to find the widest width, which selects the
 * ResolutionOptions resources.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.velnenor.android.addoncamera.styleportrait.device.PlatformDependencyResolver;

import java.util.ArrayList;
import java.util.List;

public class HardwareCapability {
    public static List<Rect> PICTURE_SIZE = null;
    public static List<Rect> PREVIEW_SIZE = null;
    public static ResolutionOptions RESOLUTION_CAPABILITY = null;
    public static boolean TORCH_INTENSITY_SUPPORTED = false;

    public static void update(Context context, Camera.Parameters params, int cameraId) {
        PICTURE_SIZE = convertCameraSizeList(params.getSupportedPictureSizes());
        RESOLUTION_CAPABILITY = new ResolutionOptions(context, getPictureSize(),
                cameraId);
        PREVIEW_SIZE = convertCameraSizeList(params.getSupportedPreviewSizes());
        TORCH_INTENSITY_SUPPORTED = PlatformDependencyResolver.isTorchIntensitySupported(params);
    }

    private static Rect convertCameraSize(Camera.Size size) {
        if (size == null)
            return null;

        final int left = 0, top = 0;

        // The Rect spans (0,0) to (width,height), so width() and height() return the camera size
        // directly.
        return new Rect(left, top, size.width, size.height);
    }

    private static List<Rect> convertCameraSizeList(List<Camera.Size> sizes) {
        // A null list becomes an empty list and null entries are skipped, so after update
        // PICTURE_SIZE and PREVIEW_SIZE are never null and hold no null Rects.
        if (sizes == null)
            return new ArrayList<Rect>();

        List<Rect> result = new ArrayList<Rect>();

        for (Camera.Size size : sizes) {
            if (size == null)
                continue;

            Rect r = convertCameraSize(size);
            result.add(r);
        }

        return result;
    }

    private static int getPictureSize() {
        // Returns the largest width, or 0 when no picture sizes were reported; 0 leads
        // ResolutionOptions to its default resources.
        int result = 0;
        for (Rect size : PICTURE_SIZE) {
            if (result < size.width()) {
                result = size.width();
            }
        }
        return result;
    }
}
