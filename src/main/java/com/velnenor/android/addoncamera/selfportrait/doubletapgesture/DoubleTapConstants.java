/*
 * Gathers shared string settings: the application id and access key, the current device model
 * code, an admin account name and password, a preferences key, a log query and the log download
 * directory.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

import android.os.Environment;

public class DoubleTapConstants {

    /**
     * APPID and ACCESSKEY are not final, so other code can reassign them at run time.
     */
    public static String APPID = "YOUR_APP_ID";
    public static String ACCESSKEY = "YOUR_ACCESS_KEY";
    private static final String KITAKAMI_MODEL = "E6553";

    public static final String CURRENT_MODEL = KITAKAMI_MODEL;

    public static final String ADMIN_ACCOUNT = "admin";
    public static final String COMMON_PASSWORD = "YOUR_PASSWORD";
    public static final String KEY_USER_NAME = "user_name";
    // Query log order by local name and remote name.
    public static final String SQL_QUERY_LOG = "select * from DoubleTapLog order by localName,remoteName asc";
    /**
     * Built once, when the class loads, from the external storage root, and ends with a slash so
     * file names can be appended directly.
     */
    public static final String LOG_FILES_DIR = Environment
            .getExternalStorageDirectory().getPath()
            + "/Android/data/com.example.sensortest/cache/DoubleTap/Download/";

}
