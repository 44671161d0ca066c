/*
 * Saves photos and registers recorded videos on one background thread, in the order they arrive,
 * and reports each result on the main thread. storePicture and storeVideo queue a task on the
 * single-thread executor. The task writes the bytes with write (photos only), gets a uri from
 * register, and hands it to notifyResult. notifyResult runs the request's callbacks on the UI
 * thread and then asks the storage manager to update the remaining space. mPendingSize is shared
 * by the calling thread and the worker, and counts the bytes of photos queued but not yet
 * finished.
 */
package com.sonyericsson.cameracommon.mediasaving;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.SavingRequest;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.VideoSavingRequest;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Saves taken pictures and recorded videos in order on its own thread, registers them in the
 * media store, and tells each request's callbacks the result.
 */
public class SavingTaskManager {
    private static final String TAG = SavingTaskManager.class.getSimpleName();

    /**
     * Kinds of saved file; TakenStatusCommon carries one in savedFileType.
     */
    public enum SavedFileType {
        PHOTO,
        PHOTO_DURING_REC,
        VIDEO
    }

    private final Activity mActivity;
    private final CameraStorageManager mStorageManager;
    private final boolean mIsOneShot;
    /**
     * Bytes of photos accepted by storePicture whose task has not finished. It is added before
     * queuing and taken off in the task's finally, so it returns to its former value even when
     * writing throws.
     */
    private final AtomicLong mPendingSize = new AtomicLong();
    /**
     * A single thread, so saves finish and are reported in the order they were submitted; onResume
     * replaces it once it has been shut down.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public SavingTaskManager(Activity activity, CameraStorageManager storageManager,
            boolean isOneShot) {
        mActivity = activity;
        mStorageManager = storageManager;
        mIsOneShot = isOneShot;
    }

    public synchronized void onResume() {
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /** Bytes of pictures waiting to be written. */
    public long getExpectedTotalSavedPicturesSize() {
        return mPendingSize.get();
    }

    public synchronized void storePicture(final PhotoSavingRequest request) {
        final byte[] data = request.getImageData();
        // A request without image data counts as 0 bytes, is never written, and ends with a null
        // uri, which is a failed result.
        final long size = data == null ? 0 : data.length;
        mPendingSize.addAndGet(size);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                try {
                    if (data != null && write(request.getFilePath(), data)) {
                        uri = register(request, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                } finally {
                    mPendingSize.addAndGet(-size);
                }
                // Reported after the pending size drops, so the remaining-space update in
                // notifyResult already leaves this picture out.
                notifyResult(request, uri);
            }
        });
    }

    /** The video file is already written by the recorder; it is registered here. */
    public synchronized void storeVideo(final VideoSavingRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                // A missing recording file gives a null uri, so the result reports failure.
                if (new File(request.getFilePath()).isFile()) {
                    uri = register(request, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }
                notifyResult(request, uri);
            }
        });
    }

    private boolean write(String path, byte[] data) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent directories are made first; when they cannot be made, the method returns
        // false without opening the file.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            CameraLogger.e(TAG, "Cannot write " + path, e);
            return false;
        }
    }

    /** The media store uri of the file, or its file uri when it is not to be registered. */
    private Uri register(SavingRequest request, Uri table) {
        File file = new File(request.getFilePath());
        // With addToMediaStore false there is no insert, and the file uri alone is returned and
        // counts as success.
        if (!request.common.addToMediaStore) {
            return Uri.fromFile(file);
        }
        ContentValues values = request.createContentValues(null);
        try {
            Uri uri = mActivity.getContentResolver().insert(table, values);
            // When insert returns null or throws, the file uri is returned instead, so register
            // always gives a non-null uri.
            return uri != null ? uri : Uri.fromFile(file);
        } catch (RuntimeException e) {
            CameraLogger.w(TAG, "Cannot register " + file, e);
            return Uri.fromFile(file);
        }
    }

    /** The callbacks hear of the result on the main thread, as the views they update need. */
    private void notifyResult(SavingRequest request, Uri uri) {
        final StoreDataResult result = new StoreDataResult(request, uri);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SavingRequest.StoreDataCallback callback
                        : result.savingRequest.getCallbacks()) {
                    callback.onStoreComplete(result);
                }
                if (mStorageManager != null) {
                    // The pending size is read when this runs on the main thread, so it may
                    // already include pictures queued after this one.
                    mStorageManager.updateRemain(mPendingSize.get(), false);
                }
            }
        });
    }

    public boolean isOneShot() {
        return mIsOneShot;
    }
}
