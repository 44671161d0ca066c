package com.sonyericsson.cameracommon.mediasaving;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the destination storage of the camera: whether pictures can be saved now and how much
 * room is left; listeners hear of changes.
 */
public class CameraStorageManager {
    /** Less free space than this counts as full. */
    public static final long MINIMUM_AVAILABLE_SIZE = 1024L * 1024L;

    private final Activity mActivity;
    private final StorageController mController;
    private final CopyOnWriteArrayList<StorageController.StorageListener> mListeners =
            new CopyOnWriteArrayList<StorageController.StorageListener>();
    private Boolean mLastReady;
    private long mAvailableSize = -1;

    public CameraStorageManager(Activity activity, StorageController controller) {
        mActivity = activity;
        mController = controller;
    }

    public void addStorageListener(StorageController.StorageListener listener) {
        mListeners.add(listener);
    }

    public StorageController getStorageController() {
        return mController;
    }

    /** True when the destination is mounted, writable and not full. */
    public boolean isReady() {
        return isReady(mController.getAvailableSize());
    }

    /** The size is 0 for a destination that is not mounted. */
    private static boolean isReady(long availableSize) {
        return availableSize >= MINIMUM_AVAILABLE_SIZE;
    }

    public boolean isReadable() {
        return StorageController.isReadable(mController.getCurrentStoragePath());
    }

    /** True when the storage the destination would toggle to is ready. */
    public boolean isToggledStorageReady() {
        int other = mController.getDestination() == StorageController.SLOT_INTERNAL
                ? StorageController.SLOT_EXTERNAL_CARD : StorageController.SLOT_INTERNAL;
        return StorageController.isMounted(mController.getStorage(other));
    }

    /**
     * Recomputes the room left after the expected bytes are written; listeners hear of a changed
     * size (or of any size when forced). A destination that is not ready shows the storage error.
     */
    public void updateRemain(long expectedSize, boolean forceNotify) {
        long size = mController.getAvailableSize();
        long available = Math.max(0, size - expectedSize);
        if (forceNotify || available != mAvailableSize) {
            mAvailableSize = available;
            for (StorageController.StorageListener listener : mListeners) {
                listener.onAvailableSizeUpdated(available);
            }
        }
        if (!isReady(size) && mActivity != null && !mActivity.isFinishing()) {
            mController.showStorageError(StorageController.isMounted(
                    mController.getCurrentStoragePath()));
        }
    }

    /** Checks the destination again; listeners hear when its state changed. */
    public void requestCheckAll() {
        boolean ready = isReady();
        if (mLastReady == null || mLastReady != ready) {
            mLastReady = ready;
            for (StorageController.StorageListener listener : mListeners) {
                listener.onStorageStateChanged(mController.getCurrentStoragePath());
            }
        }
    }

    /** The destination changed: listeners hear of it and of its state. */
    public void notifyDestinationChanged() {
        for (StorageController.StorageListener listener : mListeners) {
            listener.onDestinationToSaveChanged();
        }
        mLastReady = null;
        requestCheckAll();
    }

    public void release() {
        mListeners.clear();
    }
}
