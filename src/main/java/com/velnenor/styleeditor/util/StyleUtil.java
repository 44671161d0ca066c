/*
 * Bitmap helpers: face detection through the renderer proxy, PNG export, decoding, thumbnail
 * layering, recoloring and square center-cropping. The methods are independent statics, and only
 * the two proxy methods need a Context. createThumbnailBitmap and getScaledSquareBitmap can return
 * their input bitmap itself, so recycling such a result also recycles the source.
 */
package com.velnenor.styleeditor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * To define some util functions.
 */
public class StyleUtil {
    private final static String TAG = StyleUtil.class.getSimpleName();
    public static final boolean DEBUG = Debug.Log.ENABLED;
    private static final boolean LOCAL_DEBUG = false;

    public static final String BASE_FACE = "base_face";
    public static final String LOGTAG = "StyleEditor";
    public static final int IO_BUFFER_SIZE = 8 * 1024;
    public static int SCREEN_PHONE_MODE = 0;
    public static int SCREEN_TABLET_P_MODE = 1;
    public static int SCREEN_TABLET_L_MODE = 2;

    public static final String SPILT_CHAT = ",";

    /**
     * Always passes the application context, whichever Context the caller supplies.
     */
    public static RendererManagerProxy getRendererManagerProxyInstance(Context context) {
        return RendererManagerProxy.getInstance(context.getApplicationContext());
    }

    /**
     * Returns a list that is never null. It is empty when the bitmap is null or not ARGB_8888,
     * when no proxy is available, or when detection finds nothing. Pixels are copied into a heap
     * ByteBuffer of getByteCount() bytes, and its backing array goes to doFaceDetect with the
     * bitmap's width and height.
     */
    public static ArrayList<RendererManagerProxy.FaceRect> detectFaces(Context context,
            Bitmap originBitmap, float scale, RendererManagerProxy.FaceRect[] smallFaceRects) {
        ArrayList<RendererManagerProxy.FaceRect> faceRects = new ArrayList<RendererManagerProxy.FaceRect>();
        if ((originBitmap != null) && (originBitmap.getConfig() == Bitmap.Config.ARGB_8888)) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(originBitmap.getByteCount());
            originBitmap.copyPixelsToBuffer(byteBuffer);
            RendererManagerProxy proxy = getRendererManagerProxyInstance(context);
            if (proxy != null) {
                // If the ratio of large bitmap and small bitmap isn't 1:1, old
                // face rects need change.
                if (scale != 1.0f && smallFaceRects != null) {
                    // Scales the caller's rects in place, so the passed array keeps the new
                    // values, and a second call with the same array scales them again. The cast
                    // truncates: left 15 at scale 1.5 becomes 22.
                    for (RendererManagerProxy.FaceRect faceRect : smallFaceRects) {
                        faceRect.left = (int)(faceRect.left * scale);
                        faceRect.right = (int)(faceRect.right * scale);
                        faceRect.top = (int)(faceRect.top * scale);
                        faceRect.bottom = (int)(faceRect.bottom * scale);
                    }
                }
                RendererManagerProxy.FaceRect[] rectArray =
                        proxy.doFaceDetect(byteBuffer.array(), originBitmap.getWidth(),
                                originBitmap.getHeight(), smallFaceRects);
                if (rectArray != null) {
                    if (rectArray.length > 0) {
                        for (RendererManagerProxy.FaceRect obj : rectArray) {
                            faceRects.add(obj);
                        }
                    }
                }
            }
        }
        return faceRects;
    }

    /**
     * Writes lossless PNG, which ignores the quality value 50. Returns false for a null or
     * recycled bitmap, a path that can't be opened, or a failed compress; any stream that was
     * opened is closed.
     */
    public static boolean outPutBitmap(Bitmap outputBitmap, String saveFileName) {
        boolean isSuccess = false;
        if ((outputBitmap != null) && (!outputBitmap.isRecycled())) {
            OutputStream out = null;
            try {
                File file = new File(saveFileName);
                out = new FileOutputStream(file);
                isSuccess = outputBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            } catch (FileNotFoundException e) {

            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }

            }
        }
        return isSuccess;
    }

    public static Bitmap decodeFile(String pathname, BitmapFactory.Options opt) {
        if (opt == null) {
            opt = new BitmapFactory.Options();
        }
        // Forces a full decode even when the caller's options were last used for a bounds-only
        // pass.
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathname, opt);
    }

    public static Bitmap decodeResource(Resources res, int id,
            BitmapFactory.Options opt) {
        if (opt == null) {
            opt = new BitmapFactory.Options();
        }

        // Unlike decodeFile, this keeps inJustDecodeBounds as passed, so options set for bounds
        // give null and fill only outWidth and outHeight.
        return BitmapFactory.decodeResource(res, id, opt);
    }

    /**
     * Returns null for a null or empty list. A single bitmap without isProcess comes back as the
     * same object. Otherwise every non-null entry is drawn at the origin onto a new width×height
     * ARGB_8888 bitmap, later entries over earlier ones, after a white fill when isProcess is set.
     */
    public static Bitmap createThumbnailBitmap(int width, int height,
            ArrayList<Bitmap> thumbnailList, boolean isProcess) {
        Bitmap bitmap = null;

        int bmpCount = (thumbnailList != null) ? thumbnailList.size() : 0;
        if (bmpCount != 0) {
            if (bmpCount == 1 && !isProcess) {
                bitmap = thumbnailList.get(0);
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                if (isProcess) {
                    canvas.drawColor(Color.WHITE);
                }

                for (int i = 0; i < bmpCount; i++) {
                    Bitmap bmp = thumbnailList.get(i);
                    if (bmp != null) {
                        canvas.drawBitmap(bmp, 0, 0, null);
                    }
                }
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }
        }

        return bitmap;
    }

    /**
     * Every pixel whose ARGB value isn't zero takes the RGB part of RGB and keeps its own alpha,
     * so 0x80123456 with RGB 0xFFFF0000 becomes 0x80FF0000. Only 0x00000000 stays unchanged.
     * Pixels are gathered row by row, matching the width stride that createBitmap expects.
     */
    public static final Bitmap createRGBImage(Bitmap bitmap, int RGB) {
        int bitmap_w = bitmap.getWidth();
        int bitmap_h = bitmap.getHeight();
        int[] arrayColor = new int[bitmap_w * bitmap_h];
        int count = 0;
        for (int i = 0; i < bitmap_h; i++) {
            for (int j = 0; j < bitmap_w; j++) {
                int gray = bitmap.getPixel(j, i);
                int alpha = gray & 0xFF000000;
                gray = ((gray != 0) ? (RGB & 0x00FFFFFF) : gray) | alpha;
                arrayColor[count] = gray;
                count++;
            }
        }
        return Bitmap.createBitmap(arrayColor, bitmap_w, bitmap_h,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Non-square input is scaled so its shorter side equals size_small, then the middle is
     * cropped. For example, 400×200 to 100 scales to 200×100 and crops from x=(200-100)/2=50, y=0.
     * Square input already at size_small is returned as the same object.
     */
    public static final Bitmap getScaledSquareBitmap(Bitmap soc, int size_small) {
        Bitmap ans = soc;
        int origW = soc.getWidth();
        int origH = soc.getHeight();

        if (origH == origW) {
            if (origH != size_small) {
                ans = Bitmap.createScaledBitmap(soc, size_small, size_small,
                        false);
            }

        } else {
            int dstWidth = size_small;
            int dstHeight = size_small;
            int x = 0;
            int y = 0;

            if (origH > origW) {
                dstHeight = (int)((origH) * ((float)size_small / origW));
                y = (dstHeight - size_small) / 2;

            } else {
                dstWidth = (int)(origW * ((float)size_small / origH));
                x = (dstWidth - size_small) / 2;

            }
            Bitmap scaled = Bitmap.createScaledBitmap(soc, dstWidth,
                    dstHeight, false);
            Bitmap cuted = Bitmap.createBitmap(scaled, x, y, size_small,
                    size_small);

            ans = cuted;
        }

        return ans;
    }

}
