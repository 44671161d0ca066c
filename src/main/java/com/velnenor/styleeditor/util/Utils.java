/*
 * Static helpers: a connectivity check, and a check for whether one package is installed as a
 * system app. The package result is cached in the default SharedPreferences so later calls skip
 * the PackageManager.
 */
package com.velnenor.styleeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * Check if phone has connection to internet.
     *
     * @return true if connected to internet.
     */
    public static boolean hasInternetAccess(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service or the active network is missing; a network that is still
        // connecting counts as access.
        return cm != null && cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    //Photo Editior package name
    public static final String PICTURE_EDITOR_PKG_NAME = "com.sonyericsson.photoeditor";
    public static final String EXIST_PICTURE_EDITOR = "exist_picture_editor";
    public static final int NOT_CHECK_PICTURE_EDITOR = -1;
    public static final int NOT_EXIST_PICTURE_EDITOR = 0;
    public static final int PICTURE_EDITOR_EXIST = 1;
    /***
     * Check if phone has Photo Editior package.
     *
     * @return true if exist the pacage
     */
    public static boolean checkPictureEditorPackage(Context context) {
        // Status is -1 until a lookup stores 0 or 1. A package that is found but isn't a system
        // app leaves status at -1, so -1 is stored and the lookup repeats on the next call.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        int status = shared.getInt(EXIST_PICTURE_EDITOR, NOT_CHECK_PICTURE_EDITOR);
        if (status == NOT_CHECK_PICTURE_EDITOR) {
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(PICTURE_EDITOR_PKG_NAME,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                int isSystemInstalled = app.flags & ApplicationInfo.FLAG_SYSTEM;
                // FLAG_SYSTEM is bit 0, so the masked value is 1 exactly for system apps.
                if (isSystemInstalled == 1) {
                    status = PICTURE_EDITOR_EXIST;
                }
            } catch (PackageManager.NameNotFoundException e) {
                status = NOT_EXIST_PICTURE_EDITOR;
            }
            // commit writes to storage synchronously on the calling thread.
            shared.edit().putInt(EXIST_PICTURE_EDITOR, status).commit();
        }
        if (status == PICTURE_EDITOR_EXIST) {
            return true;
        }
        return false;
    }
}
