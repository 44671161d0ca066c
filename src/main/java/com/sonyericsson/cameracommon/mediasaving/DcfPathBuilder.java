package com.sonyericsson.cameracommon.mediasaving;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the paths of the camera's files in the DCIM directory of the destination storage.
 */
public class DcfPathBuilder {
    private static final DcfPathBuilder sInstance = new DcfPathBuilder();
    private static final String CAMERA_DIR = "100ANDRO";

    private String mStorageRoot;

    public static DcfPathBuilder getInstance() {
        return sInstance;
    }

    /** The root of the destination storage; null means the primary shared storage. */
    public synchronized void setStorageRoot(String root) {
        mStorageRoot = root;
    }

    public synchronized String getDcimDirectory() {
        if (mStorageRoot == null) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getPath();
        }
        return new File(mStorageRoot, Environment.DIRECTORY_DCIM).getPath();
    }

    /** A new video file path "MOV_yyyyMMdd_HHmmssSSS" + extension; its directory is made. */
    public String getVideoPath(Activity activity, String extension) {
        File dir = new File(getDcimDirectory(), CAMERA_DIR);
        dir.mkdirs();
        String name = "MOV_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US)
                .format(new Date()) + extension;
        return new File(dir, name).getPath();
    }
}
