/*
 * Loads, rotates, scales, crops, tiles and saves bitmaps for the collage screens. The two URI
 * loaders, convertBitmap and getBitmap, read the stream twice. The first pass uses
 * inJustDecodeBounds to learn the size and choose an inSampleSize, and the second decodes; then
 * the EXIF orientation from ExifUtil is applied through a matrix. getBackgroundPics center-crops
 * landscape and portrait backgrounds from a getBitmap load, while getBgByFill tiles a resource
 * instead; both size to the collage_side_length dimension with a 3:4 ratio. savePublicImage writes
 * JPEGs under a public Collage folder, and notifyMediaScanner can then register that path.
 */
package com.velnenor.styleeditor.collage.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.velnenor.styleeditor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * JPEG quality on the 0 to 100 scale that saveBitmap passes to Bitmap.compress.
     */
    private static final int JPG_IMAGE_QUALITY = 90;
    private static final String JPG_IMAGE_EXT = ".jpg";
    /**
     * Together with JPG_IMAGE_EXT this forms names such as collage-<timestamp>.jpg in
     * getPublicImageFilename.
     */
    private static final String PREFIX_FILE_NAME = "collage-";

    // Package of the album app used to pick images
    private static final String PACKAGE_NAME_ALBUM = "com.sonyericsson.album";

    private ImageUtils() {
    }
    
    /**
     * Returns the shared Pictures directory, creating it if needed, or null when it neither exists
     * nor can be made.
     */
    public static File getPicturesDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false for a folder that already exists, so the isDirectory check is what
        // accepts the existing case.
        if (dir.mkdirs() || dir.isDirectory()) {
            return dir;
        }
        return null; // Fail
    }

    /**
     * Decodes the whole stream and always closes it, so the caller must not reuse the stream
     * afterwards. It returns null for a null stream or for data BitmapFactory cannot decode.
     */
    public static Bitmap decodeImage(InputStream is, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (is != null) {
            try {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * FIT scales so the whole image lies inside the requested box, leaving one side smaller. FILL
     * scales so the box is fully covered, leaving one side larger. Neither mode crops.
     */
    public static enum ScaleMode {
        FIT,
        FILL
    }

    /**
     * Return a bitmap scaled to the wanted size using the specified scale mode.
     * This will return the bitmap scaled in the best possible quality.
     *
     * @param bm the bitmap to scale
     * @param newWidth the wanted width
     * @param newHeight the wanted height
     * @param mode the scaling mode to use
     * @return a Bitmap scaled according to the specified parameter,
     *         null on out of memory exception is a possibility
     * @throws IllegalArgumentException on invalid input or if no bitmap is specified
     */
    public static Bitmap getScaledBitmap(Bitmap bm, int newWidth, int newHeight, ScaleMode mode)
            throws NullPointerException, IllegalArgumentException {
        if (bm == null) {
            throw new IllegalArgumentException("a bitmap must be provided");
        }

        if (newHeight < 1 || newWidth < 1) {
            throw new IllegalArgumentException("newHeight and newWidth must be > 0");
        }

        final int origWidth = bm.getWidth();
        final int origHeight = bm.getHeight();

        // dimension already correct no scaling is needed
        if (origWidth == newWidth && origHeight == newHeight) {
            // The same instance is returned here, so callers cannot assume a new bitmap and must
            // not recycle the input while still using the result.
            return bm;
        }

        // Example: a 400x300 bitmap asked for 200x200 gives ratios 0.5 and 0.667. FIT takes 0.5
        // and yields 200x150, while FILL takes 0.667 and yields 267x200.
        final float scaleRatioWidth = (float) newWidth / (float) origWidth;
        final float scaleRatioHeight = (float) newHeight / (float) origHeight;

        // depending on the requested scale mode. Fit uses the smaller ratio
        final float scaleRatio;
        if (mode == ScaleMode.FIT) {
            scaleRatio = Math.min(scaleRatioWidth, scaleRatioHeight);
        } else { // fill uses the larger ratio
            scaleRatio = Math.max(scaleRatioWidth, scaleRatioHeight);
        }

        // Important to avoid that any UncaughtExceptions are thrown by the Bitmap methods.
        int scaledWidth = Math.round(origWidth * scaleRatio);
        int scaledHeight = Math.round(origHeight * scaleRatio);
        // A very small ratio can round a side down to 0, and createScaledBitmap throws for zero
        // dimensions, so each side is clamped to at least one pixel.
        scaledWidth = Math.max(scaledWidth, 1);
        scaledHeight = Math.max(scaledHeight, 1);

        try { // avoid crash on out of memory
            // The filter flag is true, which gives bilinear smoothing for the best quality at some
            // cost in speed.
            bm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
        } catch (OutOfMemoryError e) {
            bm = null; // return null if we run into an out of memory exception
        }
        return bm;
    }

    /**
     * Opens the file at path when it exists and falls back to the content resolver for uri only if
     * no file stream was opened. It returns null when neither source opens, and the caller owns
     * and must close the returned stream.
     */
    public static InputStream createInputStream(ContentResolver cr, Uri uri, String path) {
        InputStream is = null;

        try {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    is = new BufferedInputStream(new FileInputStream(file));
                }
            }
            if (is == null && cr != null && uri != null) {
                is = cr.openInputStream(uri);
            }
        } catch (FileNotFoundException e) {
            is = null; // in case we threw the exception after opening
        }

        return is;
    }

    /**
     * Loads a downsampled, EXIF-rotated bitmap from uri and then scales it with getScaledBitmap in
     * the given mode. It returns null if the stream cannot be opened or decoding fails.
     */
    public static Bitmap convertBitmap(Context context, Uri uri, int requestedWidth, int requestedHeight, ScaleMode mode) {
        InputStream input = null;
        Bitmap bmp = null;
        try {
            // Decode image size only
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight. The stream is closed right after
            // because it cannot be rewound for the real decode.
            BitmapFactory.decodeStream(input, null, opts);
            input.close();

            // I used the requested max size to define the resize ratio
            // this means that the sampled size will always be bigger
            // than the requested size.
        
            int longestSide = Math.max(opts.outWidth, opts.outHeight);
            // The longest side is divided by requestedHeight alone. For example, 4000 against 1000
            // gives 4.0, so the bitmap is decoded at about a quarter size.
            double initialFactor = (double)longestSide / (double)requestedHeight;
            // Flooring keeps the sample at or above the request. For images smaller than
            // requestedHeight it yields 0, which BitmapFactory treats like 1, so the image decodes
            // at full size.
            int resizeFactor = (int) Math.floor(initialFactor);

            // input stream has been consumed and cannot be reused, create a new one
            input = context.getContentResolver().openInputStream(uri);
            opts.inSampleSize = resizeFactor;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeStream(input, null, opts);
            
            if (bmp != null) {
                // rotate the bitmap if needed
                int orientation = ExifUtil.getOrientation(context, uri);
                Matrix m = ExifUtil.getTransformationMatrix(orientation);
                // The identity matrix means no orientation change, and skipping it avoids
                // allocating a second full bitmap.
                if (!m.isIdentity()) {

                    // A 90 or 270 degree matrix swaps width and height, which is why
                    // getScaledBitmap below reads the rotated dimensions.
                    Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                            bmp.getHeight(), m, false);
                    if (rotatedBmp != null) {
                        // make clear that the "rotated" bitmap is the bitmap that is kept
                        // and the old bitmap should be eligible for GC
                        bmp.recycle();
                        bmp = rotatedBmp;
                    }
                }

                // Each target is capped at twice the decoded size. For example, a 500x400 decode
                // with a 2000x2000 request is scaled toward 1000x800 at most.
                bmp = getScaledBitmap(bmp, Math.min(requestedWidth, bmp.getWidth()*2), Math.min(requestedHeight, bmp.getHeight()*2), mode);
            }
               
        } catch (FileNotFoundException e) {
            bmp = null;
        } catch (IOException e) {
            bmp = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    /**
     * Loads a rotated bitmap from uri and downsamples it near approximateW by approximateH,
     * without a final exact scale. It returns null on open or decode failure.
     */
    public static Bitmap getBitmap(Context context, Uri uri, int approximateW, int approximateH) {
        InputStream input = null;
        Bitmap bmp = null;

        try {
            input = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opts);
            input.close();

            int resizeFactor = 1;
            // Sampling applies only when both sides exceed the targets. For 3000x2000 against
            // 1000x1000, the ratios are 3.0 and 2.0, so the larger value rounds to an inSampleSize
            // of 3.
            if(opts.outWidth > approximateW && opts.outHeight > approximateH){
                resizeFactor = Math.round((float)opts.outWidth/(float)approximateW > (float)opts.outHeight/(float)approximateH ? 
                        (float)opts.outWidth/(float)approximateW : (float)opts.outHeight/(float)approximateH);
            }

            // input stream has been consumed and cannot be reused, create a new one
            input = context.getContentResolver().openInputStream(uri);
            opts.inSampleSize = resizeFactor;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeStream(input, null, opts);

            if (bmp != null) {
                // rotate the bitmap if needed
                int orientation = ExifUtil.getOrientation(context, uri);
                Matrix m = ExifUtil.getTransformationMatrix(orientation);
                if (!m.isIdentity()) {
                    Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                            bmp.getHeight(), m, false);
                    if (rotatedBmp != null) {
                        // make clear that the "rotated" bitmap is the bitmap that is kept
                        // and the old bitmap should be eligible for GC
                        bmp.recycle();
                        bmp = rotatedBmp;
                    }
                }
            }

        } catch (FileNotFoundException e) {
            bmp = null;
        } catch (IOException e) {
            bmp = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }
    
    /**
     * Walks depth first so each directory is emptied before it is deleted, because File.delete
     * fails on a non-empty directory. Failed deletions are not reported.
     */
    private static void deleteRecursively(String dirName) {
        File dir = new File(dirName);
        if (dir != null && dir.isDirectory()) {
            File[] childs = dir.listFiles();
            if (childs != null) {
                for (File child : childs) {
                    deleteRecursively(child.getPath());
                }
            }
        }
        // This runs for plain files as well as for directories after their children.
        dir.delete();
    }

    private static String getPublicImageDir(Context context) {
        // Resolves to a folder named Collage at the root of shared external storage, not inside
        // Pictures.
        return Environment.getExternalStoragePublicDirectory("Collage").getAbsolutePath();
    }

    private static String getPublicImageFilename(long timestamp) {
        return PREFIX_FILE_NAME + timestamp + JPG_IMAGE_EXT;
    }

    /**
     * Writes bitmap as JPEG into dirPath/filename and returns its file Uri. With overwrite false,
     * an existing file is left untouched and its Uri is returned. It returns null for any null
     * argument or when the file cannot be opened.
     */
    private static Uri saveBitmap(Bitmap bitmap, String dirPath, String filename, boolean overwrite) {
        if (bitmap == null || dirPath == null || filename == null) {
            return null;
        }

        Uri uri = null;
        File subDirectory = new File(dirPath);
        // The result of mkdirs is ignored, so if the folder cannot be made, the FileOutputStream
        // below throws FileNotFoundException and the method returns null.
        subDirectory.mkdirs();

        File file = new File(subDirectory, filename);
        if (overwrite || !file.exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPG_IMAGE_QUALITY, out);
                // The Uri is assigned once compress has run, whatever boolean compress returned.
                uri = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        else if (file.exists()) {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    public static Uri savePublicImage(Context context, Bitmap bitmap, long modified) {
        // Overwrite is false, so two saves with the same modified value return the first file's
        // Uri and skip the second write.
        return saveBitmap(bitmap, getPublicImageDir(context), getPublicImageFilename(modified), false);
    }

    public static void notifyMediaScanner(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        // uri.getPath gives a filesystem path only for file URIs, such as those that saveBitmap
        // returns. The MIME type is fixed to JPEG, and no completion listener is passed.
        MediaScannerConnection.scanFile(context, new String[] { uri.getPath() },
                new String[] { "image/jpeg" }, null);
    }

    /**
     * Accepts only an Activity or a framework Fragment, so the result arrives in that object's
     * onActivityResult with requestCode. Any other object, or null, does nothing.
     */
    public static void pickImage(Object object, int requestCode) {
        if (object != null && (object instanceof Activity || object instanceof Fragment)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            // The intent is limited to the package in PACKAGE_NAME_ALBUM. If that package is
            // absent, the ActivityNotFoundException is swallowed and no picker opens.
            intent.setPackage(PACKAGE_NAME_ALBUM);
            intent.setType("image/*");
            try {
                if (object instanceof Activity) {
                    ((Activity) object).startActivityForResult(intent, requestCode);
                } else if (object instanceof Fragment) {
                    ((Fragment) object).startActivityForResult(intent,requestCode);
                }
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Returns a two-element array holding a landscape crop at index 0 and a portrait crop at index
     * 1. Both stay null unless both crops are built.
     */
    public static Bitmap[] getBackgroundPics(Context context, Uri uri) {
        Bitmap[] backgroundScale = new Bitmap[2];

        int side = context.getResources().getDimensionPixelSize(R.dimen.collage_side_length);
        final float IMAGE_RATIO1 = 0.75f;
        // A zero dimension would give empty target sizes, so nothing is loaded in that case.
        if (side != 0) {
            Bitmap orginalBackground = getBitmap(
                    context, uri, side, side);
            if (orginalBackground != null && !orginalBackground.isRecycled()) {
                Bitmap temp = null;
                Bitmap temp1 = null;

                // horizontal bitmap
                int x = 0;
                int y = 0;
                int orginalWidth = orginalBackground.getWidth();
                int orginalHeight = orginalBackground.getHeight();
                int bitmapWidth = side;
                int bitmapHeight = (int) (side * IMAGE_RATIO1);
                // A source within one pixel of the target in both directions is reused as is,
                // without scaling or cropping.
                if (Math.abs(orginalWidth - bitmapWidth) < 2
                        && Math.abs(orginalHeight - bitmapHeight) < 2) {
                    temp = orginalBackground;
                } else {
                    float scaleW = bitmapWidth / (float) orginalWidth;
                    float scaleH = bitmapHeight / (float) orginalHeight;
                    // The larger ratio covers the target, as in ScaleMode.FILL. For example, with
                    // side 800, a 1000x1000 source scales by 0.8 to 800x800, and y becomes 100,
                    // giving an 800x600 center crop.
                    float scaleM = Math.max(scaleW, scaleH);
                    int scaleWidth = Math.round(orginalWidth * scaleM);
                    int scaleHeight = Math.round(orginalHeight * scaleM);
                    int realWidth = bitmapWidth;
                    int realHeight = bitmapHeight;

                    Bitmap target = Bitmap.createScaledBitmap(orginalBackground, scaleWidth,
                            scaleHeight, false);
                    // Rounding can leave a scaled side one pixel short of the target, so the crop
                    // width or height shrinks to fit inside the bitmap.
                    if (scaleWidth > bitmapWidth) {
                        x = (scaleWidth - bitmapWidth) / 2;
                    } else if (scaleWidth < bitmapWidth) {
                        realWidth = scaleWidth;
                    }

                    if (scaleHeight > bitmapHeight) {
                        y = (scaleHeight - bitmapHeight) / 2;
                    } else if (scaleHeight < bitmapHeight) {
                        realHeight = scaleHeight;
                    }
                    // createBitmap may return target itself when the crop covers all of it, so
                    // temp can share the bitmap that is recycled next.
                    temp = Bitmap.createBitmap(target, x, y, realWidth, realHeight, null, false);
                    // createScaledBitmap can return the source unchanged when the scale is 1. This
                    // check keeps orginalBackground alive for the portrait pass below.
                    if (!target.isRecycled() && Math.abs(scaleM - 1) > 0.000001) {
                        target.recycle();// delete the temp bitmap
                    }
                }

                // vertical bitmap
                x = 0;
                y = 0;
                orginalWidth = orginalBackground.getWidth();
                orginalHeight = orginalBackground.getHeight();
                // The portrait target swaps the sides, for example 600x800 when side is 800.
                bitmapWidth = (int) (side * IMAGE_RATIO1);
                bitmapHeight = side;
                if (Math.abs(orginalWidth - bitmapWidth) < 2
                        && Math.abs(orginalHeight - bitmapHeight) < 2) {
                    temp1 = orginalBackground;
                } else {
                    float scaleW = bitmapWidth / (float) orginalWidth;
                    float scaleH = bitmapHeight / (float) orginalHeight;
                    float scaleM = Math.max(scaleW, scaleH);
                    int scaleWidth = Math.round(orginalWidth * scaleM);
                    int scaleHeight = Math.round(orginalHeight * scaleM);
                    int realWidth = bitmapWidth;
                    int realHeight = bitmapHeight;

                    Bitmap target = Bitmap.createScaledBitmap(orginalBackground, scaleWidth,
                            scaleHeight, false);
                    if (scaleWidth > bitmapWidth) {
                        x = (scaleWidth - bitmapWidth) / 2;
                    } else if (scaleWidth < bitmapWidth) {
                        realWidth = scaleWidth;
                    }

                    if (scaleHeight > bitmapHeight) {
                        y = (scaleHeight - bitmapHeight) / 2;
                    } else if (scaleHeight < bitmapHeight) {
                        realHeight = scaleHeight;
                    }
                    temp1 = Bitmap.createBitmap(target, x, y, realWidth, realHeight, null, false);
                    if (!target.isRecycled()) {
                        target.recycle();// delete the temp bitmap
                    }
                }

                // If only one crop exists, neither is stored, so callers see an all-null array.
                if (temp != null && temp1 != null) {
                    backgroundScale[0] = temp;
                    backgroundScale[1] = temp1;
                }
            }
        }
        return backgroundScale;

    }

    /**
     * Writes the bitmap as PNG to saveFileName, replacing any existing file. The quality argument
     * has no effect on lossless PNG. Returns true once the stream opened and compress succeeded.
     * Returns false for a null or recycled bitmap or a path that cannot be opened.
     */
    public static boolean outPutBitmap(Bitmap bitmap, String saveFileName) {
        boolean flag = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            OutputStream outStream = null;
            try {
                File file = new File(saveFileName);
                outStream = new FileOutputStream(file);
                flag = bitmap.compress(Bitmap.CompressFormat.PNG, 50, outStream);
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return flag;
    }

    /**
     * Builds a background of collage_side_length pixels on one side and three quarters of that on
     * the other, landscape when isLand is set, by tiling the resource from the top-left corner. It
     * returns null without a context or when the resource does not decode.
     */
    public static Bitmap getBgByFill(int resId, Context context, boolean isLand) {
        Bitmap source = null;
        if (context != null) {
            Bitmap soc = BitmapFactory.decodeResource(context.getResources(), resId);
            if (soc != null && !soc.isRecycled()) {
                int socH = soc.getHeight();
                int socW = soc.getWidth();
                int length = context.getResources().getDimensionPixelSize(R.dimen.collage_side_length);
                int lW = 0, lH = 0;
                final float IMAGE_RATIO = 0.75f;
                if (isLand) {
                    lW = length;
                    lH = (int) (length * IMAGE_RATIO);
                    // RGB_565 has no alpha channel, so any transparent parts of the tile are drawn
                    // without transparency.
                    source = Bitmap.createBitmap(lW, lH, Bitmap.Config.RGB_565);
                    // The extra loop iteration covers the remainder. For example, an 800x600
                    // target with a 256x256 tile gives 3 and 2, so 4 by 3 tiles are drawn and the
                    // last row and column are clipped at the edge.
                    int cntW = lW / socW;
                    int cntH = lH / socH;
                    Canvas canvas = new Canvas(source);
                    for (int i = 0; i < cntW + 1; i++) {
                        for (int j = 0; j < cntH + 1; j++) {
                            canvas.drawBitmap(soc, i * socW, j * socH, null);
                        }
                    }
                } else {
                    lW = (int) (length * IMAGE_RATIO);
                    lH = length;
                    source = Bitmap.createBitmap(lW, lH, Bitmap.Config.RGB_565);
                    int cntW = lW / socW;
                    int cntH = lH / socH;
                    Canvas canvas = new Canvas(source);
                    for (int i = 0; i < cntW + 1; i++) {
                        for (int j = 0; j < cntH + 1; j++) {
                            canvas.drawBitmap(soc, i * socW, j * socH, null);
                        }
                    }
                }

                // recycle soc after the fill the canvas
                if (!soc.isRecycled()) {
                    // The tile's pixels have already been drawn into source, so the decoded
                    // resource is no longer needed.
                    soc.recycle();
                }
            }
        }
        return source;

    }

}
