package com.velnenor.styleportrait.collectionmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the pictures the collection manager shows: a picked or taken photo, and style images under
 * the app's files directory.
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    private Context mContext;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    /**
     * Decodes the picture at uri so that it fits in maxWidth x maxHeight, keeping its aspect ratio.
     * Returns null for a null uri or a picture that can't be opened or decoded.
     */
    public Bitmap getBitmap(Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "can't open " + uri, e);
            return null;
        }
    }

    /**
     * Decodes a style image; path is "/<pkg>/<file>", relative to the files directory.
     */
    public Bitmap getDecoPng(String path) {
        return BitmapFactory.decodeFile(new File(mContext.getFilesDir(), path).getPath());
    }
}
