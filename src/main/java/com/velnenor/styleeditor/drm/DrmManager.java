package com.velnenor.styleeditor.drm;

import android.drm.DrmManagerClient;
import android.drm.DrmStore;

import java.lang.reflect.Field;

/**
 * Utility methods for DRM.
 */
public final class DrmManager {
    /** Wallpaper action, if the platform provides it. */
    private static int sWallpaperAction;

    /** Value indicating the action is not supported. */
    private static final int ACTION_NOT_SUPPORTED = -1;

    /** Client for calling the public DRM API. */
    private static final DrmManagerClient sClient = new DrmManagerClient(null);

    // Setup the constants
    static {
        // Stays -1 when the field is absent or unreadable, and then hasWallpaperRights() always
        // returns false.
        sWallpaperAction = ACTION_NOT_SUPPORTED;
        try {
            // The WALLPAPER action is looked up by reflection since it is not public API
            Field field;
            Class<DrmStore.Action> actionClass = DrmStore.Action.class;
            field = actionClass.getDeclaredField("WALLPAPER");
            // Lets a non-public field be read.
            field.setAccessible(true);
            // Static field, so no instance is passed.
            sWallpaperAction = field.getInt(null);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Private constructor.
     */
    private DrmManager() {
        // nop
    }

    /**
     * Checks if given path is a DRM file.
     *
     * @param path to check
     * @return true if DRM
     */
    public static boolean isDrm(String path) {
        // No MIME type is given, so the decision rests on the path alone.
        return sClient.canHandle(path, null);
    }

    /**
     * Checks if given file has wall paper rights.
     *
     * @param path to check
     * @return true if rights
     */
    public static boolean hasWallpaperRights(String path) {
        boolean result = false;

        // Without the platform action no rights check is made.
        if (sWallpaperAction != ACTION_NOT_SUPPORTED) {
            int status = sClient.checkRightsStatus(path, sWallpaperAction);
            // Any status other than valid, such as expired, gives false.
            result = (status == DrmStore.RightsStatus.RIGHTS_VALID);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Blocks copies of this utility class.
        throw new CloneNotSupportedException();
    }
}
