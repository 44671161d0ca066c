package com.velnenor.styleeditor.filtershow.cachepreviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velnenor.styleeditor.util.StyleUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads bitmaps described by ImageParas into an ImageView. It takes them from ImageCache when
 * every key is present, and otherwise runs an AsyncTask that tries the disk cache and then
 * processBitmap. Subclasses supply processBitmap.
 */
public abstract class ImageWorker {

    private static final String TAG = ImageWorker.class.getSimpleName();

    /**
     * A callback which receives the key of the fetched image.
     */
    public interface IFetchImageCallback {
        void fetchCallBack(String cachedImagePath);
    }

    /**
     * used to fetch the cached image.
     */
    public IFetchImageCallback mFetchImageCallback;

    private static final boolean DEBUG = false;

    public static final String KEY_FACE_EFFECT = "_key_faceEffect";
    public static final String KEY_STYLE_EFFECT = "_key_styleEffect";
    public static final String KEY_DECO_PREVIEW = "_key_decoPreview";
    public static final String KEY_COLOR_FILTER_OVERVIEW = "_key_colorFilterOverview";

    public static final String KEY_DECO_OVERVIEW = "_key_decoOverview";

    protected static final int INDEX_FACE_PREVIEW = 0;
    protected static final int INDEX_STYLE_PREVIEW = 3;

    protected ImageCache mImageCache;

    protected Context mContext;
    protected Bitmap mSocBitmap;
    protected Bitmap mBaseFace = null;

    private boolean mExitTasksEarly = false;
    private Bitmap mLoadingBitmap;

    /**
     * ImageParas can contain several keys and only one show index for the images which
     * need to be displayed. The keys are used for accessing the image cache.
     */
    public static class ImageParas {
        private final ArrayList<String> mKeys = new ArrayList<String>();
        private final ArrayList<String[]> mPaths = new ArrayList<String[]>();
        /**
         * -1 means the images are only cached and not shown.
         */
        private int mShowIndex = -1;

        /**
         * Save the paras for processing the image later.
         *
         * @param keys The keys list for the cache.
         * @param paths The paths for loading image
         *            <code>{@link ImageWorker#processBitmap(ImageParas)}</code>.
         * @param showIndex The image index to be displayed, -1 means no image to
         *            be displayed.
         */

        public ImageParas(final ArrayList<String> keys, final ArrayList<String[]> paths,
                final int showIndex) {
            // Copies the list contents, so later changes to the caller's lists do not affect this
            // request; the String[] elements are shared.
            mKeys.addAll(keys);
            mPaths.addAll(paths);
            mShowIndex = showIndex;
        }

        public ArrayList<String> getKeys() {
            return mKeys;
        }

        public ArrayList<String[]> getPaths() {
            return mPaths;
        }

        public int getShowIndex() {
            return mShowIndex;
        }
    }

    protected ImageWorker(final Context context) {
        mContext = context;
    }

    /**
     * Load an image specified by the data in <code>{@link ImageParas}</code>. If all the
     * images are found in the cache, the one at showIndex is displayed except the showIndex
     * is -1 which means caches the images and do not need to display immediately. Otherwise
     * an {@link AsyncTask} is started which tries:
     * <ol>
     * <li>Loading the image from the disk cache in {@link ImageCache}.</li>
     * <li>Post processing method in
     * <code>{@link ImageWorker#processBitmap(ImageParas)}</code>.</li>
     * </ol>
     * 
     * @param imageView The instance of {@link ImageView} which shows the result of the
     *            specified image data, note the data showIndex. The view can also
     *            used to ignore duplicate requests.
     */
    public void loadImage(final ImageParas data, final ImageView imageView) {
        final ArrayList<String> keys = data.getKeys();
        final int showIndex = data.getShowIndex();

        if (!mExitTasksEarly) {
            boolean isCached = true;

            Bitmap value = null;
            // A request counts as cached only if every key resolves to a live bitmap; one miss
            // sends the whole request to the background task. An empty key list counts as cached,
            // so keys must not be empty when showIndex is not -1.
            for (String per : keys) {
                value = getBitmap(per);
                if (value == null || value.isRecycled()) {
                    isCached = false;
                    break;
                }
            }

            // load from cache first
            if (isCached) {
                if (showIndex != -1) {
                    // Fetched again because value holds the last key's bitmap, not the one at
                    // showIndex; showIndex must be a valid index into keys.
                    value = getBitmap(keys.get(showIndex));
                    setImageBitmap(imageView, value);
                }
                return;
            }
            // The first key identifies a request. A running task on this view with a different first
            // key is cancelled and replaced. A task with the same first key keeps running, and
            // this request is not started.
            if (cancelPotentialWork(keys.get(0), imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(),
                        mLoadingBitmap, task);

                // Only displayed requests install the AsyncDrawable. Without it the view is not
                // linked to the task, so getAttachedImageView returns null: the task skips the
                // disk-cache lookup, cannot be cancelled through this view and binds nothing.
                if (showIndex != -1) {
                    imageView.setImageDrawable(asyncDrawable);
                }

                // Start tasks
                task.execute(new ImageParas[] {
                    data
                });
            }
        }
    }

    /**
     * Removes the bitmap with the keyFiles from the image cache.
     *
     * @param keyFile specifies the image unique key.
     */
    public void removeImage(final String keyFile) {
        if (mImageCache != null) {
            mImageCache.removeBitmapFromCache(keyFile);
        }
    }

    /**
     * Set the bitmap that can display when loading is not completed.
     * 
     * @param bitmap The loading bitmap image.
     */
    public void setLoadingImage(final Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(final int resId) {
        mLoadingBitmap = StyleUtil.decodeResource(mContext.getResources(), resId, null);
    }

    /**
     * @param cacheCallback Specify the cache implementation.
     */
    public void setImageCache(final ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }

    /**
     * @return The {@link ImageCache} implementation.
     */
    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * If set to true, the image loading will not fire any more requests to disk cache.
     * 
     * @param exitTasksEarly If true, no work will be done.
     */
    public void setExitTasksEarly(final boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Cancels any pending work attached to the provided ImageView.
     * 
     * @param imageView The attached ImageView to be canceled.
     */
    public static void cancelWork(final ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns true if the current work has been canceled or if there was no work in
     * progress on this image view. Returns false if the work in progress deals with the
     * same key. The work is not stopped in that case.
     */
    public static boolean cancelPotentialWork(final String key, final ImageView imageView) {
        // The task's data is assigned only once doInBackground starts, so a task still queued has
        // null data and is always cancelled here.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final ImageParas bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !key.equals(bitmapData.getKeys().get(0))) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this
     *         imageView. Null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(final ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Called when the processing is complete and the final drawable should be set on the
     * ImageView.
     * 
     * @param imageView The ImageView to bind the image to.
     * @param bitmap The image to be bind.
     */
    private void setImageBitmap(final ImageView imageView, final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the cached image of the key in the cache {@link ImageCache} checks the memory
     * cache first and searches the disk cache to return the cached image instance. It can
     * be overwritten for retrieving the image cache from any resources instead of the
     * local cache or the dynamic imaging cases.
     * 
     * @param key key is the unique key for the cache.
     * @return the cached bitmap image if any.
     */
    public Bitmap getBitmap(final String key) {
        // Requires a cache to have been set, unlike removeImage. A memory miss or a recycled
        // bitmap falls back to the disk cache.
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = mImageCache.getBitmapFromDiskCache(key);
        }
        return bitmap;
    }

    /**
     * Any processing which needs to be done while loading the image.
     * 
     * @param imageParas The <code>{@link ImageParas}</code> data for processing the image.
     * @return the result image.
     */
    public abstract Bitmap processBitmap(final ImageParas imageParas);

    /**
     * The actual AsyncTask that will asynchronously process the image.
     * 
     * @see android.os.AsyncTask#doInBackground(Object[])
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    private class BitmapWorkerTask extends AsyncTask<ImageParas, Void, Bitmap> {
        /**
         * Set from doInBackground; null until the task actually runs.
         */
        private ImageParas data;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(final ImageView imageView) {
            // Weak, so a pending task does not keep a discarded view alive.
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(final ImageParas... paras) {
            data = paras[0];
            final String dataString = data.getKeys().get(0);
            Bitmap bitmap = null;
            // The disk lookup happens only while this task is still the one bound to the view.
            if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
                    && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(dataString);
            }

            // processBitmap still runs when the view is gone, and is skipped only on cancellation
            // or early exit.
            if (bitmap == null || bitmap.isRecycled()) {
                if (!isCancelled() && !mExitTasksEarly) {
                    bitmap = processBitmap(data);
                }
            }
            return bitmap;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled or early-exited task shows the loading bitmap instead of its result.
            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
            }
            if (data.getShowIndex() != -1) {
                final ImageView imageView = getAttachedImageView();
                if (imageView != null) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        final BitmapDrawable d = new BitmapDrawable(mContext.getResources(),
                                mLoadingBitmap);
                        imageView.setImageDrawable(d);
                    } else {
                        setImageBitmap(imageView, bitmap);
                    }

                    // The callback fires only for requests without paths, so mFetchImageCallback
                    // must be set before such a request completes.
                    if (data.getPaths() == null || data.getPaths().size() == 0) {
                        final String key = data.getKeys().get(0);
                        mFetchImageCallback.fetchCallBack(key);
                    }
                }
            }
        }

        /**
         * @return The attached ImageView bound to this task.
         */
        private ImageView getAttachedImageView() {
            // Returns the view only while its drawable still points to this task. Once a newer
            // task takes over the view, this one's result is not bound.
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * This drawable that will be attached to the imageView. <br>
     * Contains a reference to the actual worker task, so that it can be stopped if a new
     * binding is required, and makes sure that only the last started worker task can bind
     * its result.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder drawable does not keep a finished task alive; the getter
         * returns null after collection.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(final Resources res, final Bitmap bitmap,
                final BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<ImageWorker.BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
