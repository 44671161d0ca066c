package com.sonyericsson.cameracommon.mediasaving;

import android.os.Environment;
import android.os.StatFs;
import android.util.SparseArray;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;

import java.io.File;

/**
 * Knows the storages pictures can be saved to (slot 0 the memory card, slot 1 the internal
 * storage), which of them is the destination, and their state and free space.
 */
public class StorageController {

    public static final int SLOT_EXTERNAL_CARD = 0;
    public static final int SLOT_INTERNAL = 1;

    /** Hears of changes of the destination and of its state. */
    public interface StorageListener {
        void onDestinationToSaveChanged();

        void onAvailableSizeUpdated(long availableSize);

        void onStorageStateChanged(String storagePath);
    }

    /** Hears of a storage dialog opening and closing. */
    public interface StorageDialogStateListener {
        void onOpenStorageDialog();

        void onCloseStorageDialog();
    }

    private final SparseArray<String> mStorages = new SparseArray<String>();
    private StorageDialogStateListener mDialogStateListener;
    private MessagePopup mMessagePopup;
    private int mDestination = SLOT_INTERNAL;

    public StorageController(StorageDialogStateListener listener) {
        mDialogStateListener = listener;
    }

    /** Sic: the name the callers use. */
    public void setMessegePopup(MessagePopup popup) {
        mMessagePopup = popup;
    }

    public void setStorage(String path, int slot) {
        if (path == null) {
            mStorages.remove(slot);
        } else {
            mStorages.put(slot, path);
        }
    }

    public String getStorage(int slot) {
        return mStorages.get(slot);
    }

    public void setDestination(int slot) {
        mDestination = slot;
    }

    public int getDestination() {
        return mDestination;
    }

    /** The root path of the destination, or null when that storage does not exist. */
    public String getCurrentStoragePath() {
        return mStorages.get(mDestination);
    }

    /** The media state of the storage at the path, or null for no path. */
    private static String getState(String path) {
        if (path == null) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath().equals(path)
                ? Environment.getExternalStorageState()
                : Environment.getExternalStorageState(new File(path));
    }

    public static boolean isMounted(String path) {
        return Environment.MEDIA_MOUNTED.equals(getState(path));
    }

    public static boolean isReadable(String path) {
        String state = getState(path);
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Free bytes of the destination, 0 when it is not mounted. */
    public long getAvailableSize() {
        String path = getCurrentStoragePath();
        if (!isMounted(path)) {
            return 0;
        }
        File dir = new File(path);
        long usable = dir.getUsableSpace();
        if (usable > 0) {
            return usable;
        }
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Tells the user that the destination cannot take pictures now. */
    public void showStorageError(boolean isFull) {
        if (mMessagePopup != null && !mMessagePopup.isShowing()) {
            mMessagePopup.showStorageError(isFull ? R.string.cam_strings_error_memory_full_txt
                    : R.string.cam_strings_error_memory_unavailable_txt);
        }
    }

    public StorageDialogStateListener getStorageDialogStateListener() {
        return mDialogStateListener;
    }

    public void release() {
        mDialogStateListener = null;
        mMessagePopup = null;
        mStorages.clear();
    }
}
