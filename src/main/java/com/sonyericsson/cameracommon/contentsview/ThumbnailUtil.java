/*
 * Decodes JPEG bytes into a downsampled, optionally rotated bitmap, either from a byte array or
 * from a content uri read fully into memory. It can also wrap the result in a centre-cropped
 * ImageView. The uri path turns failures into null rather than an exception.
 */
package com.sonyericsson.cameracommon.contentsview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.styleportrait.collectionmanager.FileUtils;

/**
 * Makes thumbnail views of taken pictures.
 */
public class ThumbnailUtil {
    private static final int THUMBNAIL_SIZE = 160;

    /** A small upright image of the JPEG, rotated by its orientation in degrees. */
    public static Bitmap createThumbnail(byte[] jpeg, int orientation) {
        if (jpeg == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        // Doubles the sample while both sides would still be at least 160 after another halving. A
        // 4000x3000 JPEG goes to 2, 4, 8 and 16, then stops because 4000/32 is 125, giving about
        // 250x187.
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // An orientation that is a multiple of 360, such as 0 or 360, needs no rotation, so the
        // decoded bitmap is returned as is.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /** A small image of the JPEG content of the uri, read through the resolver; null if none. */
    public static Bitmap createThumbnail(Context context, android.net.Uri uri, int orientation) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            FileUtils.streamCopy(in, jpeg);
            return createThumbnail(jpeg.toByteArray(), orientation);
        } catch (Exception e) {
            return null;
        }
    }

    public static View createThumbnailViewFromJpeg(Context context, byte[] jpeg, int orientation) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap thumbnail = createThumbnail(jpeg, orientation);
        if (thumbnail != null) {
            view.setImageBitmap(thumbnail);
        }
        return view;
    }
}
