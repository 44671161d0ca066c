/*
 * Decodes the photo behind a Uri into two mutable ARGB_8888 bitmaps held in volatile fields,
 * reports the large size to the callback, then posts imageLoaded to every registered listener on
 * the main thread. loadBitmap must run first: queryLightCycle360 reads the mUri it sets, and the
 * getters return null until it finishes. Before decoding, it reads the media store description as
 * PhotoInfo and may switch to a readable file path named there. clear drops listeners and bitmaps
 * but leaves mUri and mPhotoInfo.
 */
package com.velnenor.styleeditor.filtershow.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.utils.ExifUtil;
import com.velnenor.styleeditor.filtershow.Result;
import com.velnenor.styleeditor.util.PhotoInfo;
import com.velnenor.styleeditor.util.XmpUtilHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads the photo to edit: a large copy, which is styled, shown and saved, and a small one for
 * the previews. A photo saved by the camera or this editor with a style names its unstyled
 * original in its description; that original is loaded instead, so the style is not applied
 * twice.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Namespace and property name looked up together in the photo's XMP packet by
     * queryLightCycle360.
     */
    private static final String GOOGLE_PANO_NAMESPACE = "http://ns.google.com/photos/1.0/panorama/";
    private static final String PANO_VIEWER = "UsePanoramaViewer";

    /**
     * What the loader tells its activity.
     */
    public interface ImageLoaderCallback {
        void setOriginalBitmapSize(int width, int height);

        void onSaveImageComplete(Uri saveUri);
    }

    /**
     * Told on the main thread when a photo has been loaded.
     */
    public interface Listener {
        void imageLoaded();
    }

    private final ImageLoaderCallback mCallback;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * addListener keeps each listener once, so each is told once per load; the list is emptied
     * only by clear.
     */
    private final Vector<Listener> mListeners = new Vector<Listener>();
    private Uri mUri;
    private PhotoInfo mPhotoInfo;
    /**
     * Volatile because loadBitmap writes these on a worker thread while the view reads them on the
     * main thread; large is written before small, so during a load a reader can see the new large
     * with the old small.
     */
    private volatile Bitmap mOriginalBitmapSmall;
    private volatile Bitmap mOriginalBitmapLarge;

    public ImageLoader(ImageLoaderCallback callback, Context context) {
        mCallback = callback;
        mContext = context;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public Bitmap getOriginalBitmapSmall() {
        return mOriginalBitmapSmall;
    }

    public Bitmap getOriginalBitmapLarge() {
        return mOriginalBitmapLarge;
    }

    /**
     * What the photo's description tells of it, or null when it tells nothing.
     */
    public PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }

    /**
     * Loads the photo; call it off the main thread. The large copy is kept within the save
     * limits, the small one has its shorter side about targetSize.
     */
    public Result loadBitmap(Uri uri, int targetSize) {
        // Kept for queryLightCycle360, which reads this given Uri, not the original file that may
        // replace it below.
        mUri = uri;
        mPhotoInfo = readPhotoInfo(uri);
        Uri source = uri;
        // Both the style name and the original path must be non-empty; a description without a
        // style keeps the given Uri, and an unreadable original file silently falls back to it.
        if (mPhotoInfo != null && !TextUtils.isEmpty(mPhotoInfo.getStyleName())
                && !TextUtils.isEmpty(mPhotoInfo.getOriginalName())) {
            File original = new File(mPhotoInfo.getOriginalName());
            if (original.canRead()) {
                source = Uri.fromFile(original);
            }
        }
        // decode compares the longer side with the larger limit and the shorter side with the
        // smaller, so the 90° EXIF rotation below keeps the result within these limits.
        int maxWidth = mContext.getResources().getInteger(R.integer.limit_save_width);
        int maxHeight = mContext.getResources().getInteger(R.integer.limit_save_height);
        Bitmap large = decode(source, maxWidth, maxHeight);
        if (large == null) {
            return Result.ERROR_DECODING;
        }
        // Turns the decoded source upright by its EXIF orientation; with the identity matrix no
        // copy is made.
        Matrix rotation = ExifUtil.getTransformationMatrix(
                ExifUtil.getOrientation(mContext, source));
        if (!rotation.isIdentity()) {
            large = Bitmap.createBitmap(large, 0, 0, large.getWidth(), large.getHeight(),
                    rotation, true);
        }
        // Whichever path produced it, the large bitmap ends up mutable and ARGB_8888.
        if (large.getConfig() != Bitmap.Config.ARGB_8888 || !large.isMutable()) {
            large = large.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The scale is capped at 1, so a small photo is never enlarged. Example: a 4000x3000 large
        // bitmap with targetSize 300 gives scale 0.1 and a 400x300 small one; with targetSize 5000
        // the scale is 1.
        float scale = Math.min(1.0f,
                (float) targetSize / Math.min(large.getWidth(), large.getHeight()));
        // Math.max(1, ...) keeps each side at least one pixel for extreme aspect ratios.
        Bitmap small = Bitmap.createScaledBitmap(large,
                Math.max(1, Math.round(large.getWidth() * scale)),
                Math.max(1, Math.round(large.getHeight() * scale)), true);
        // At scale 1, createScaledBitmap can return the source object itself; the copy keeps small
        // and large independent, so either can change or be recycled alone.
        if (small == large) {
            small = large.copy(Bitmap.Config.ARGB_8888, true);
        }
        mOriginalBitmapLarge = large;
        mOriginalBitmapSmall = small;
        // Called on the loading thread, before any listener is told.
        mCallback.setOriginalBitmapSize(large.getWidth(), large.getHeight());
        // Listeners run later on the main looper, normally after loadBitmap has already returned
        // Result.OK.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.imageLoaded();
                }
            }
        });
        return Result.OK;
    }

    /**
     * Whether the photo carries the panorama viewer's metadata.
     */
    public boolean queryLightCycle360() {
        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream(mUri);
            XMPMeta meta = XmpUtilHelper.extractXMPMeta(is);
            // The existence check comes first, so an absent property answers false without relying
            // on the exception paths; every failure below also gives false.
            return meta != null && meta.doesPropertyExist(GOOGLE_PANO_NAMESPACE, PANO_VIEWER)
                    && meta.getPropertyBoolean(GOOGLE_PANO_NAMESPACE, PANO_VIEWER);
        } catch (IOException e) {
            return false;
        } catch (XMPException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            close(is);
        }
    }

    /**
     * mUri and mPhotoInfo stay as they are; a view that registered stops being told of later
     * loads.
     */
    public void clear() {
        mListeners.clear();
        mOriginalBitmapSmall = null;
        mOriginalBitmapLarge = null;
    }

    /**
     * Reads only the first row's DESCRIPTION column; an absent or empty value gives null, a
     * non-empty one gives whatever fromJson returns, and a RuntimeException from the query or the
     * parse is logged and gives null.
     */
    private PhotoInfo readPhotoInfo(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DESCRIPTION }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String description = cursor.getString(0);
                if (!TextUtils.isEmpty(description)) {
                    return PhotoInfo.fromJson(description);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no description for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Decodes with the smallest power-of-two sampling that keeps the photo within the limits.
     */
    private Bitmap decode(Uri uri, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels; the stream is consumed
        // by it, so it is opened again for the real decode.
        options.inJustDecodeBounds = true;
        InputStream is = open(uri);
        if (is == null) {
            return null;
        }
        BitmapFactory.decodeStream(is, null, options);
        close(is);
        // Non-positive bounds mean the data could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // Example with limits 4096x3072 and an 8000x6000 photo: at sample 1, 8000 > 4096; at
        // sample 2, 4000 and 3000 both fit, so the sample is 2.
        while (longer / sample > Math.max(maxWidth, maxHeight)
                || shorter / sample > Math.min(maxWidth, maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // BitmapFactory honours the sample as a power of two, which the loop above guarantees.
        options.inSampleSize = sample;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        is = open(uri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * File Uris, such as the original taken from the description, are read straight from their
     * path; every other scheme goes through the content resolver; any failure yields null.
     */
    private InputStream open(Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            return mContext.getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
