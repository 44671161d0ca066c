/*
 * Saves a bitmap to public storage on a background thread and reports progress through
 * CollageSaveCallback. onSaveStarted runs before the work, and onSaveComplete receives the saved
 * file's Uri, or null on failure. The file name comes from the current time in milliseconds, and
 * ImageUtils.savePublicImage does not overwrite an existing file. The callback is used without a
 * null check, so it must be supplied.
 */
package com.velnenor.styleeditor.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

public class SaveUtils {
    private static final String TAG = SaveUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static void startSaveShareScreenshot(Context context, Bitmap bitmap, CollageSaveCallback callback) {

        // A null or recycled bitmap returns early, so the callback is never called in that case.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        SavePublicScreenshotTask task = new SavePublicScreenshotTask(context, bitmap, callback);
        // AsyncTask.execute must be called on the main thread, and onPreExecute and onPostExecute
        // then run there.
        task.execute();
    }

    private static class SavePublicScreenshotTask extends AsyncTask<Void, Void, Uri> {
        private final Context mContext;
        private final CollageSaveCallback mCallback;
        private final Bitmap mBitmap;

        private SavePublicScreenshotTask(Context context, Bitmap bitmap, CollageSaveCallback callback) {
            mContext = context;
            mCallback = callback;
            mBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            mCallback.onSaveStarted();
        }

        @Override
        protected Uri doInBackground(Void... arg) {
            Uri result = null;
            if (mBitmap != null) {
                // Using the time as the file name means two saves in the same millisecond resolve
                // to the first file.
                long id = System.currentTimeMillis();
                result = ImageUtils.savePublicImage(mContext, mBitmap, id);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Uri result) {
            mCallback.onSaveComplete(result);
        }

    }

    public interface CollageSaveCallback {
        void onSaveStarted();

        void onSaveComplete(Uri result);
    }
}
