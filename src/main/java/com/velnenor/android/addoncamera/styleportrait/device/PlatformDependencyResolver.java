/*
 * Static helpers choose camera settings from a Camera.Parameters object: preview and picture sizes
 * by comparing aspect ratios written as integer percents (width * 100 / height, truncated), a
 * preview fps range, a focus mode, and checks for torch intensity and flash support. Each chooser
 * filters the device's supported list, picks a size by its width, and falls back to the value the
 * parameters already hold when nothing fits. getOptimalPictureSize matches a picture to a preview
 * size the caller supplies, such as one returned by getOptimalPreviewSize. Nothing is stored
 * between calls; the only shared object is a comparator with no fields.
 */
package com.velnenor.android.addoncamera.styleportrait.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;

import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * PlatformDependencyResolver.
 */
public class PlatformDependencyResolver {

    private static final String TAG = PlatformDependencyResolver.class.getSimpleName();

    /**
     * Tolerance, in aspect percent points, for getOptimalPreviewSize; it is compared against the
     * signed difference (preview percent minus target percent).
     */
    private static final int ASPECT_RATIO_CLEARANCE_PERCENTAGE = 10;

    /**
     * Preview fps bounds in the Camera API's unit of frames per second times 1000, so 1000 is 1
     * fps; the upper bound is 15 fps when StylePortraitCameraActivity.is8994() is true and 30 fps
     * otherwise.
     */
    private static final int PREFERED_MIN_PREVIEW_FPS_x1000 = 1000;
    private static final int PREFERED_MAX_PREVIEW_FPS_x1000 = StylePortraitCameraActivity.is8994() ? 15000 : 30000;

    /**
     * getOptimalPreviewSizeAccordingTo returns this size directly whenever a supported size of
     * exactly 1280x720 has the requested aspect, whatever rank was asked for.
     */
    private static final int EXPECT_PREVIEW_WIDTH = 1280;
    private static final int EXPECT_PREVIEW_HEIGHT = 720;

    /**
     * Ranks are indices into the matching sizes sorted by ascending width: 0 takes the narrowest
     * and 1 the next, while a rank past the end is clamped to the widest.
     */
    public static final int PREFERED_PREVIEW_SIZE_RANK_FOR_IQ = 0;
    public static final int PREFERED_PREVIEW_SIZE_RANK_FOR_FPS = 1;

    private static final PreviewSizeComparator mPreviewSizeComparator =
            new PreviewSizeComparator();

    /** get the optimal preview size .*/
    public static Rect getOptimalPreviewSizeAccordingTo(Camera.Parameters params, Rect capRect, int requiredRank) {
        List<Camera.Size> allSize = params.getSupportedPreviewSizes();
        Rect result;
        // Aspects are truncated to integer percents and must be equal: 1920x1080 and 1280x720 both
        // give 177, while 1280x768 gives 166 and is left out.
        int capAspect = (int) (capRect.width() * 100f / capRect.height());
        List<Camera.Size> optimalSizeList = new ArrayList<Camera.Size>();
        for (Camera.Size size : allSize) {
            int previewAspect = (int) (size.width * 100f / size.height);
            if (capAspect == previewAspect) {
                optimalSizeList.add(size);
            }
        }
        // The 1280x720 preference is checked before ranking, so requiredRank only matters when
        // that size is not among the matches.
        if (!optimalSizeList.isEmpty() && hasExpectPreviewSize(optimalSizeList)) {
            result = new Rect(0, 0, EXPECT_PREVIEW_WIDTH, EXPECT_PREVIEW_HEIGHT);
        } else if (!optimalSizeList.isEmpty()) {
            Collections.sort(optimalSizeList, mPreviewSizeComparator);
            // With matching widths 640, 960 and 1920, rank 1 picks 960, and rank 4 is clamped to
            // index 2, giving 1920.
            int rank = requiredRank;
            if (optimalSizeList.size() < (requiredRank + 1)) {
                rank = optimalSizeList.size() - 1;
            }
            Camera.Size optimal = optimalSizeList.get(rank);
            result = new Rect(0, 0, optimal.width, optimal.height);
        } else {
            // No supported size shares the capture aspect, so the result is the current preview
            // size, or an empty Rect when the parameters return none.
            Camera.Size defaultSize = params.getPreviewSize();
            if (defaultSize != null) {
                result = new Rect(0, 0, defaultSize.width, defaultSize.height);
            } else {
                result = new Rect();
            }
        }
        return result;
    }

    private static boolean hasExpectPreviewSize(List<Camera.Size> optimalSizeList) {
        for (Camera.Size size : optimalSizeList) {
            if (size.width == EXPECT_PREVIEW_WIDTH && size.height == EXPECT_PREVIEW_HEIGHT) {
                return true;
            }
        }
        return false;
    }

    /** get the supported preview Size .*/
    public static boolean isPreviewSizeSupported(int width, int height, Camera.Parameters params) {
        // Needs an exact width and height match; a size with the same aspect but different pixel
        // counts returns false.
        List<Camera.Size> allSize = params.getSupportedPreviewSizes();
        for (Camera.Size size : allSize) {
            if (size.width == width && size.height == height) {
                return true;
            }
        }
        return false;
    }

    /** get the preferred preview fps range, or {0, 0} if it is not supported .*/
    public static int[] getOptimalPreviewFpsRangeAccordintTo(Camera.Parameters params) {
        List<int[]> supprotedFpsRanges = params.getSupportedPreviewFpsRange();
        if (null == supprotedFpsRanges) {
            return new int[] {
                    0, 0
            };
        }
        // Both bounds must match exactly, so with an upper bound of 15000 a supported range {1000,
        // 30000} is skipped; {0, 0} then tells the caller no preferred range was found.
        for (int[] range : supprotedFpsRanges) {
            if (range[0] == PREFERED_MIN_PREVIEW_FPS_x1000
                    && range[1] == PREFERED_MAX_PREVIEW_FPS_x1000) {
                return new int[] {
                        PREFERED_MIN_PREVIEW_FPS_x1000, PREFERED_MAX_PREVIEW_FPS_x1000
                };
            }
        }
        return new int[] {
                0, 0
        };
    }

    /** get the optimal preview Size .*/
    public static Camera.Size getOptimalPreviewSize(Context context, Camera.Parameters params) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        final Rect displayRect = LayoutDependencyResolver
                .getViewFinderSize((Activity) context);
        // decide which sizes are acceptable
        List<Camera.Size> acceptablePreviewSize = new ArrayList<Camera.Size>();
        // Need to calculating using float value here because aspect ratio can be like, 4/3 = 1.3333333....
        int displayAspectPercent = (int) ((float) displayRect.width()
                / (float) displayRect.height() * 100);
        // Example: a 1920x1080 view finder gives 177; a 1280x720 preview (177) passes with
        // difference 0, and 640x480 (133) also passes because its difference of -44 is below 10.
        for (Camera.Size preview : params.getSupportedPreviewSizes()) {
            int previewAspectPercent = (int) ((float) preview.width / (float) preview.height * 100);
            if (previewAspectPercent - displayAspectPercent < PlatformDependencyResolver.ASPECT_RATIO_CLEARANCE_PERCENTAGE) {
                acceptablePreviewSize.add(preview);
            }
        }
        // find the most the most suitable from the acceptable sizes (just above) (allow down scaling but not up scaling)
        Camera.Size optimalPreviewSize = null;
        // sizeDiff starts at the display width, so a size is picked only if it is at least as wide
        // as the display and less than twice as wide; the narrowest such size wins, and the strict
        // test keeps the first of equal widths. With a 1080-wide display, widths 1080, 1280 and
        // 1920 give differences 0, 200 and 840, so 1080 is chosen.
        int sizeDiff = displayRect.width();
        for (Camera.Size preview : acceptablePreviewSize) {
            if (displayRect.width() <= preview.width && preview.width - displayRect.width() < sizeDiff) {
                sizeDiff = preview.width - displayRect.width();
                optimalPreviewSize = preview;
            }
        }
        if (null == optimalPreviewSize) {
            // Reached when no acceptable size is at least as wide as the display; 100 * 16 / 9 is
            // integer arithmetic giving 177, and among the sizes within tolerance the widest is
            // taken.
            int percent16vs9 = 100 * 16 / 9;
            // Try to use 16:9
            for (Camera.Size preview : params.getSupportedPreviewSizes()) {
                int previewAspectPercent = (int) ((float) preview.width
                        / (float) preview.height * 100);
                if (previewAspectPercent - percent16vs9 < PlatformDependencyResolver.ASPECT_RATIO_CLEARANCE_PERCENTAGE
                        && (optimalPreviewSize == null || optimalPreviewSize.width < preview.width)) {
                    // Try to use the bigger one if multiple found
                    optimalPreviewSize = preview;
                }
            }
        }
        if (null == optimalPreviewSize) {
            // The same search against 133 (integer 400 / 3) runs when the 16:9 pass found nothing.
            int percent4vs3 = 100 * 4 / 3;
            // Try to use 4:3
            for (Camera.Size preview : params.getSupportedPreviewSizes()) {
                int previewAspectPercent = (int) ((float) preview.width
                        / (float) preview.height * 100);
                if (previewAspectPercent - percent4vs3 < PlatformDependencyResolver.ASPECT_RATIO_CLEARANCE_PERCENTAGE
                        && (optimalPreviewSize == null || optimalPreviewSize.width < preview.width)) {
                    // Try to use the bigger one if multiple found
                    optimalPreviewSize = preview;
                }
            }
        }
        if (null == optimalPreviewSize) {
            // no suitable preview is found take default size
            optimalPreviewSize = params.getPreviewSize();
        }
        return optimalPreviewSize;
    }

    /** Get optimal picture size. */
    public static Camera.Size getOptimalPictureSize(Camera.Size optimalPreviewSize,
            Camera.Parameters params) {
        // optimalPreviewSize must not be null. Here the tolerance is absolute and 5 points: for a
        // 1280x720 preview (177), 1920x1080 (177) is accepted and 1600x1200 (133) is not.
        int previewAspectPercent = (int) ((float) optimalPreviewSize.width
                / (float) optimalPreviewSize.height * 100);
        List<Camera.Size> acceptablePictureSize = new ArrayList<Camera.Size>();
        List<Camera.Size> supported = params.getSupportedPictureSizes();
        if (supported != null) {
            // find acceptable pictures sizes
            for (Camera.Size picture : supported) {
                int pictureAspectPercent = (int) ((float) picture.width
                        / (float) picture.height * 100);
                if (Math.abs(pictureAspectPercent - previewAspectPercent) < 5) {
                    acceptablePictureSize.add(picture);
                }
            }
            // find the most suitable from the acceptable sizes
            Camera.Size optimalPictureSize = null;
            int sizeMax = 0;
            for (Camera.Size picture : acceptablePictureSize) {
                // The <= test lets a later size of the same width replace an earlier one, so among
                // ties for the widest, the last in list order is returned.
                if (sizeMax <= picture.width) {
                    sizeMax = picture.width;
                    optimalPictureSize = picture;
                }
            }
            if (optimalPictureSize != null) {
                return optimalPictureSize;
            }
        }
        // if no suitable was found just take the default
        return params.getPictureSize();
    }

    /** get the predefined best FocusMode. */
    public static String getOptimalFocusMode(Camera.Parameters params) {
        List<String> allSupported = params.getSupportedFocusModes();
        if (allSupported != null) {
            // Continuous-picture is preferred, then auto, then whatever mode the parameters
            // already hold.
            if (allSupported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (allSupported.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                return Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
        return params.getFocusMode();
    }

    /** get TorchIntensity is Supported. */
    public static boolean isTorchIntensitySupported(Camera.Parameters params) {
        String values = params.get(CameraExtensionValues.KEY_EX_TORCH_FLASH_DUTY);
        // Reports support only when the vendor key is present, non-empty and parses to 0 or more;
        // a non-numeric value makes Integer.parseInt throw NumberFormatException.
        return !TextUtils.isEmpty(values) && Integer.parseInt(values) >= 0;
    }

    /** get FlashLight is Supported. */
    public static boolean isFlashLightSupported(Camera.Parameters params) {
        List<String> allSupported = params.getSupportedFlashModes();
        // Only FLASH_MODE_ON is checked, so a device that lists other flash modes but not this one
        // reports false.
        return allSupported != null && allSupported.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    /** get SonySceneMode is Supported. */
    public static boolean isSonySceneModeSupported(Camera.Parameters params) {
        String values = params.get(CameraExtensionValues.KEY_EX_SONY_CAMERA_MODE);
        // Always reports support, regardless of the key's value.
        return true;
    }

    private static class PreviewSizeComparator implements Comparator<Camera.Size> {
        /**
         * Compare the width of the preview size.
         *
         * @param object1 first size
         * @param object2 second size
         * @return difference of the widths
         */
        @Override
        public int compare(Camera.Size object1, Camera.Size object2) {
            // Orders by ascending width only and ignores heights; Collections.sort is stable, so
            // sizes of equal width keep their list order.
            return (object1.width - object2.width);
        }
    }
}
