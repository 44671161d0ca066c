package com.sonyericsson.cameracommon.mediasaving;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Finds the root paths of the device's storages.
 */
public class StorageUtil {

    /** The kinds of storage a picture can be saved to. */
    public enum StorageType {
        INTERNAL,
        EXTERNAL_CARD
    }

    /** The root path of the storage of the type, or null when the device has none. */
    public static String getPathFromType(StorageType type, Context context) {
        switch (type) {
            case INTERNAL:
                return Environment.getExternalStorageDirectory().getPath();
            case EXTERNAL_CARD:
                StorageManager manager =
                        (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if (manager != null) {
                    for (StorageVolume volume : manager.getStorageVolumes()) {
                        File dir = volume.getDirectory();
                        if (volume.isRemovable() && dir != null) {
                            return dir.getPath();
                        }
                    }
                }
                return null;
            default:
                return null;
        }
    }
}
