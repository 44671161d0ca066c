/*
 * Renders a decorative frame image and composites it over camera pictures or video frames.
 * parseStyle loads the frame's SVG or PNG resources from DecoCache, the collection manager service
 * or a content provider, then hands them to initialize. initialize registers the SVG variants with
 * the shared ImageFilterFrameManager. getFrame then picks the matching template and PNG overlay
 * and lets an ImageFilterFrameCreator render them at screen size. doOneShotEffectPicture, or the
 * trio prepareOnShotEffectPicture, onShotEffectPaint and recycleResource, draws that frame into an
 * RGBA byte array in place. Preview engines skip resource loading and serve per-orientation
 * snapshot bitmaps fetched on demand; finish drops resources and recycles snapshots.
 */
package com.velnenor.styleportrait.engine.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;
import com.velnenor.styleportrait.engine.AbstractEngine;
import com.velnenor.styleportrait.engine.Optimize;
import com.velnenor.styleportrait.engine.RenderLog;
import com.velnenor.styleportrait.engine.faces.FaceRect;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleeditor.util.PhotoInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * State carries across calls: parseStyle or initialize must run before getFrame, because getFrame
 * reads mInitParaSet and, outside preview mode, the mFrameObject that initialize sets.
 */
public class DecoEngine extends AbstractEngine {

    /**
     * Bundle handed to initialize. A non-null mSnapshot marks a preview engine, which registers no
     * frame and serves bitmaps from that array instead.
     */
    public static class InitParaSet {
        public String mDecoName;
        /**
         * Both resource arrays are indexed by the DecoFrame orientation constants, as initialize,
         * getSvgRes and getDecoRes read them; a slot may be null when its fetch failed.
         */
        public byte[][] mSvgRes;
        public byte[][] mPngRes;
        public Rect mSize;
        /**
         * In preview mode this holds six slots filled lazily by getFrameSnapshot and recycled by
         * finish.
         */
        public Bitmap[] mSnapshot;
        public PhotoInfo mPhotoInfo;
        public InitParaSet(String deco_name, Rect deco_rect,
                byte[][] svgRes, byte[][] pngRes, Bitmap[] snapshot) {
            mDecoName = deco_name;
            mSize = deco_rect;
            mSvgRes = svgRes;
            mPngRes = pngRes;
            mSnapshot = snapshot;
        }
    }

    private InitParaSet mInitParaSet;
    private ImageFilterFrameCreator mCreator;
    /**
     * Copied from style.targettype in parseStyle, and reaches the creator only when
     * createFrameCreator constructs it for the first time.
     */
    private int mTargetType;
    /**
     * Set in parseStyle to the part of res[0] before its last "landscape"; getFrameSnapshot
     * appends an orientation suffix and ".png" to it.
     */
    private String mDocoName; // deco name without landscape_xxx.png
    /**
     * Reference of the PNG array last decoded into mDecoBitmap. getFrame compares it by identity,
     * not content, to skip decoding the same array again.
     */
    private byte[] mCurrentPngRes = null;
    /**
     * Decoded PNG overlay, kept across getFrame calls and passed to the creator with the SVG.
     */
    private Bitmap mDecoBitmap;

    /**
     * Looked up from ImageFilterFrameManager in initialize; it stays null for preview engines,
     * which return before the lookup.
     */
    private ImageFilterFrameManager.Frame mFrameObject;
    /**
     * Refreshed on every getFrame; a null template makes getFrame throw.
     */
    private ImageFilterFrameManager.FrameTemplate mTemplate;

    private Context mContext;

    public DecoEngine(Context context) {
        mContext = context;
    }

    /**
     * Rejects any parameter that is not an InitParaSet with a RuntimeException. A snapshot set
     * returns early, so no frame is registered and mFrameObject keeps its earlier value. Otherwise
     * the four SVG variants are picked from the array, registered under mDecoName, and read back;
     * a failed lookup throws.
     */
    @Override
    public void initialize(Object enginePara, int para) {
        if (!(enginePara instanceof InitParaSet)) {
            throw new RuntimeException("Cannot init engine by the parameter" +
                    "for DecoEngine");
        }

        mInitParaSet = (InitParaSet)enginePara;

        if (mInitParaSet.mSnapshot != null) {
            RenderLog.e("RendererManager",
                    "DecoEngine: init a snapshot deco engine, ");
            return;
        }

        // The loop keeps only the slots whose index equals one of the four landscape/portrait 4:3
        // and 16:9 constants. Other indices, such as the 1:1 ones, are ignored, and a short array
        // leaves the missing variants null.
        int index = 0;
        byte[] landscape_43 = null;
        byte[] landscape_169 = null;
        byte[] portrait_43 = null;
        byte[] portrait_169 = null;
        if (mInitParaSet.mSvgRes != null) {
            for (byte[] n : mInitParaSet.mSvgRes) {
                if (index == DecoFrame.LANDSCAPE_43) {
                    landscape_43 = mInitParaSet.mSvgRes[index];
                }
                if (index == DecoFrame.PORTRAIT_43) {
                    portrait_43 = mInitParaSet.mSvgRes[index];
                }
                if (index == DecoFrame.LANDSCAPE_169) {
                    landscape_169 = mInitParaSet.mSvgRes[index];
                }
                if (index == DecoFrame.PORTRAIT_169) {
                    portrait_169 = mInitParaSet.mSvgRes[index];
                }
                index++;
            }
        }

        // The manager is a process-wide singleton keyed by deco name, so getFrame later reaches
        // these SVGs through mFrameObject rather than through the arrays.
        ImageFilterFrameManager.getInstance().create(
                mInitParaSet.mDecoName,
                landscape_43,
                landscape_169,
                portrait_43,
                portrait_169);

        mFrameObject = ImageFilterFrameManager.getInstance().
                getFrame(mInitParaSet.mDecoName);

        if (mFrameObject == null) {
            throw new RuntimeException("Cannot init FrameObject for DecoEngine");
        }
    }

    /**
     * Used by preview engines. Indices outside 0..5 return null, matching the six slots parseStyle
     * allocates. A cached bitmap is returned directly; otherwise the name is built from mDocoName,
     * e.g. prefix "rain/" and PORTRAIT_43 give "rain/portrait_43.png", which getRemoteDecoSnapshot
     * turns into the "_snapshot" file.
     */
    public Bitmap getFrameSnapshot(int decoSnapshotIndex) {
        if (decoSnapshotIndex < 0 || decoSnapshotIndex > 5) {
            return null;
        }

        // return stored snapshot, if exist
        if (mInitParaSet.mSnapshot[decoSnapshotIndex] != null) {
            return mInitParaSet.mSnapshot[decoSnapshotIndex];
        }

        String strSizeIndex = null;
        if (decoSnapshotIndex == DecoFrame.LANDSCAPE_169) {
            strSizeIndex = "landscape_169";
        } else if (decoSnapshotIndex == DecoFrame.LANDSCAPE_43) {
            strSizeIndex = "landscape_43";
        } else if (decoSnapshotIndex == DecoFrame.PORTRAIT_169) {
            strSizeIndex = "portrait_169";
        } else if (decoSnapshotIndex == DecoFrame.PORTRAIT_43) {
            strSizeIndex = "portrait_43";
        } else if (decoSnapshotIndex == DecoFrame.LANDSCAPE_11
                || decoSnapshotIndex == DecoFrame.PORTRAIT_11) {
            // Both 1:1 orientations share the one landscape_11 asset.
            strSizeIndex = "landscape_11";
        }
        String theDecoSnapshot = mDocoName + strSizeIndex + ".png";

        // A failed fetch stores null, so the null check above lets a later call try the provider
        // again.
        mInitParaSet.mSnapshot[decoSnapshotIndex] = getRemoteDecoSnapshot(theDecoSnapshot);
        return mInitParaSet.mSnapshot[decoSnapshotIndex];
    }

    /**
     * In preview mode this returns the stored 4:3 snapshot, landscape only when width > height,
     * and that slot may still be null. Otherwise the angle is portrait only when width < height.
     * For example, 1080x1920 picks PORTRAIT, the matching template, PNG overlay and SVG, and
     * renders them into a 1080x1920 bound.
     */
    public Bitmap getFrame(int screenWidth, int screenHeight, boolean isVideo) {
        RenderLog.e("RendererManager",
                "DecoEngine: getFrame entered, width="
                + screenWidth + "height=" + screenHeight);

        if (mInitParaSet.mSnapshot != null) {
            return (screenWidth > screenHeight) ?
                    mInitParaSet.mSnapshot[DecoFrame.LANDSCAPE_43]
                    : mInitParaSet.mSnapshot[DecoFrame.PORTRAIT_43];
        }

        int angle = ImageFilterFrameManager.LANDSCAPE;
        if (screenWidth < screenHeight) {
            angle = ImageFilterFrameManager.PORTRAIT;
        }

        // The ratio is fixed at 4:3, so getSvgRes and getDecoRes return only the *_43 entries when
        // called from here.
        final int ratio = ImageFilterFrameManager.RATIO_4_3;
        final Rect frameBound = new Rect(0, 0, screenWidth, screenHeight);
        mTemplate = mFrameObject.getTemplate(ratio, angle);

        if (mTemplate == null) {
            throw new RuntimeException("Cannot getFrame due to no Template");
        }

        byte[] pngRes = getDecoRes(angle, ratio);

        // Decoding happens only when a PNG exists, it is a different array from the one last
        // decoded, and either no overlay exists or its width differs from screenWidth. The whole
        // image region is decoded at its native size without scaling. An IOException keeps the
        // previous overlay and mCurrentPngRes.
        if (pngRes != null && mCurrentPngRes != pngRes
                && (mDecoBitmap == null
                    || mDecoBitmap.getWidth() != screenWidth)) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder
                        .newInstance(pngRes, 0, pngRes.length, false);
                BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                Rect rect = new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
                mDecoBitmap = decoder.decodeRegion(rect, bitmapOption);
                decoder.recycle();
                mCurrentPngRes = pngRes;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This can be null, for a PNG-only deco, and is passed on as is.
        final byte[] svgRes = getSvgRes(angle, ratio);

        // The tag has the form name_angle_RATIO_4_3. After the first call, the same creator only
        // has its SVG and overlay swapped.
        createFrameCreator(
                getSvgName(mInitParaSet.mDecoName, angle, ratio),
                svgRes,
                mDecoBitmap);

        // Render the svg together with the decoded png overlay
        return mCreator.createEx(frameBound);
    }

    @Override
    public void setAdjusters(AbstractAdjuster[] Adjusters) {
    }

    @Override
    public AbstractAdjuster[] getAdjusters() {
        return null;
    }

    @Override
    public String getOutputFormat() {
        return null;
    }

    /**
     * Any ratio other than RATIO_4_3 is labelled RATIO_16_9. The angle is written as its numeric
     * value, giving decoName + "_" + angle + "_" + ratio label.
     */
    private String getSvgName(String decoName, int angle, int ratio) {
        String strRatio;
        if (ratio == ImageFilterFrameManager.RATIO_4_3) {
            strRatio = "RATIO_4_3";
        } else {
            strRatio = "RATIO_16_9";
        }

        return decoName + "_" + angle + "_" + strRatio;
    }

    /**
     * Maps the angle and ratio pair to a DecoFrame index, defaulting to PORTRAIT_43 when no pair
     * matches. It returns that slot only if the index is below the array length, so a shorter
     * array yields null instead of throwing; a missing array also yields null.
     */
    private byte[] getSvgRes(int angle, int ratio) {
        if (mInitParaSet.mSvgRes == null) {
            return null;
        }

        int resIndex = DecoFrame.PORTRAIT_43;
        byte[] result = null;
        final int svgRestLen = mInitParaSet.mSvgRes.length;

        if (angle == ImageFilterFrameManager.LANDSCAPE
                && ratio == ImageFilterFrameManager.RATIO_16_9) {
            resIndex = DecoFrame.LANDSCAPE_169;
        }
        if (angle == ImageFilterFrameManager.LANDSCAPE
                && ratio == ImageFilterFrameManager.RATIO_4_3) {
            resIndex = DecoFrame.LANDSCAPE_43;
        }
        if (angle == ImageFilterFrameManager.PORTRAIT
                && ratio == ImageFilterFrameManager.RATIO_16_9) {
            resIndex = DecoFrame.PORTRAIT_169;
        }
        if (angle == ImageFilterFrameManager.PORTRAIT
                && ratio == ImageFilterFrameManager.RATIO_4_3) {
            resIndex = DecoFrame.PORTRAIT_43;
        }

        for (int i = 0; i < svgRestLen; i++) {
            if (i == resIndex) {
                return mInitParaSet.mSvgRes[i];
            }
        }

        return result;
    }

    /**
     * Same angle and ratio mapping as getSvgRes, applied to the PNG overlays, with the same null
     * results for a missing array or an index past its end.
     */
    private byte[] getDecoRes(int angle, int ratio) {
        if (mInitParaSet.mPngRes == null) {
            return null;
        }

        int resIndex = DecoFrame.PORTRAIT_43;
        byte[] result = null;
        final int pngResLen = mInitParaSet.mPngRes.length;

        if (angle == ImageFilterFrameManager.LANDSCAPE
                && ratio == ImageFilterFrameManager.RATIO_16_9) {
            resIndex = DecoFrame.LANDSCAPE_169;
        }
        if (angle == ImageFilterFrameManager.LANDSCAPE
                && ratio == ImageFilterFrameManager.RATIO_4_3) {
            resIndex = DecoFrame.LANDSCAPE_43;
        }
        if (angle == ImageFilterFrameManager.PORTRAIT
                && ratio == ImageFilterFrameManager.RATIO_16_9) {
            resIndex = DecoFrame.PORTRAIT_169;
        }
        if (angle == ImageFilterFrameManager.PORTRAIT
                && ratio == ImageFilterFrameManager.RATIO_4_3) {
            resIndex = DecoFrame.PORTRAIT_43;
        }

        for (int i = 0; i < pngResLen; i++) {
            if (i == resIndex) {
                return mInitParaSet.mPngRes[i];
            }
        }

        return result;
    }

    /**
     * mTargetType is read only on construction, so changing it after the first frame has no effect
     * on the existing creator.
     */
    private void createFrameCreator(String tag, byte[] data,
            Bitmap overlayBitmap) {
        if (mCreator == null) {
            mCreator = new ImageFilterFrameCreator(mContext, tag, data,
                    overlayBitmap, mTargetType);
        } else {
            mCreator.setSvgEx(tag, data, overlayBitmap);
        }
    }

    @Override
    public boolean isShareInputBuffer() {
        return false;
    }

    @Override
    public boolean doEffectOnPreview(byte[] input, int width,
            int height) {
        return false;
    }


    /**
     * Copies location and date text from photoInfo into the creator's foreground info, and does
     * nothing if either argument is null. Location parts pass through fixNullString, but weather
     * is copied unchanged.
     */
    protected void fillFrameInfo(Context context, PhotoInfo photoInfo,
            ImageFilterFrameCreator.ForegroundInfo info) {
        if (photoInfo == null || info == null) {
            return;
        }
        final String raw_city = fixNullString(photoInfo.getCity());
        final String province = fixNullString(photoInfo.getProvince());

        // When the raw city text contains a non-empty province, the province is used instead. An
        // empty province leaves the raw city in place. When the raw
        // city is empty, info.city keeps its previous value.
        if(!TextUtils.isEmpty(raw_city)) {
            if(!TextUtils.isEmpty(province) && raw_city.contains(province)) {
                info.city = province;
            } else {
                info.city = raw_city;
            }
        }
        info.district = fixNullString(photoInfo.getDistrict());
        info.street = fixNullString(photoInfo.getStreetName());
        info.streetNumber = fixNullString(photoInfo.getStreetNumber());
        // The parts are joined with no separator, and streetNumber is left out. For example, city
        // "A", district "B" and street "C" give "ABC".
        info.location = info.city + info.district
                + info.street;
        info.weather = photoInfo.getWeather();
        // All date fields come from the current clock, not from any time stored in photoInfo.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DateFormatter dateformat = DateFormatter.getFormatter(context);
        info.date = dateformat.format(calendar.getTime(), DateFormatter.FORMAT_MONTH_DAY_AND_YEAR);
        info.month = dateformat.format(calendar.getTime(), DateFormatter.FORMAT_MONTH);
        info.day = dateformat.format(calendar.getTime(), DateFormatter.FORMAT_DAY);
        info.weekday = dateformat.format(calendar.getTime(), DateFormatter.FORMAT_WEEKDAY);
        info.year = dateformat.format(calendar.getTime(), DateFormatter.FORMAT_YEAR);
    }

    /**
     * Maps null, the empty string and the literal text "null" to "", so concatenations such as
     * info.location never contain the word "null".
     */
    private String fixNullString(String orig) {
        if (TextUtils.isEmpty(orig) || TextUtils.equals(orig, "null")) {
            return "";
        } else {
            return orig;
        }
    }

    /**
     * Nulls each resource slot and then the arrays, so the byte data can be collected, and
     * recycles every live snapshot bitmap in place. Resetting mCurrentPngRes makes the next decode
     * in getFrame run again even if an identical array reference comes back.
     */
    @Override
    public void finish() {
        mCurrentPngRes = null;

        if (mCreator != null) {
            mCreator.clear();
        }

        if (mInitParaSet != null) {
            if (mInitParaSet.mPngRes != null) {
                for (int i = 0; i < mInitParaSet.mPngRes.length; i++) {
                    mInitParaSet.mPngRes[i] = null;
                }
                mInitParaSet.mPngRes = null;
            }
            if (mInitParaSet.mSvgRes != null) {
                for (int i = 0; i < mInitParaSet.mSvgRes.length; i++) {
                    mInitParaSet.mSvgRes[i] = null;
                }
                mInitParaSet.mSvgRes = null;
            }
            if (mInitParaSet.mSnapshot != null) {
                for (int i = 0; i < mInitParaSet.mSnapshot.length; i++) {
                    Bitmap bitmap = mInitParaSet.mSnapshot[i];
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }


    /**
     * For video the width and height are swapped to request the frame, then the frame is turned a
     * quarter back. For example, a 1920x1080 video frame requests a 1080x1920 deco, and rotated90
     * returns a 1920x1080 one. The frame is drawn over the pixels copied from rgba, and the result
     * is written back into rgba.
     */
    @Override
    public boolean doOneShotEffectPicture(byte[] rgba, int width, int height,
            FaceRect[] faceRects, boolean isVideo) {

        RenderLog.e("RendererManager",
                "DecoEngine: doOneShotEffectPicture entered, width="
                + width + "height=" + height);

        // isVideo=true is always passed to getFrame, and getFrame's path here depends only on the
        // size.
        int screenWidth = width;
        int screenHeight = height;
        if (isVideo) { // Rotate deco image
            screenWidth = height;
            screenHeight = width;
        }
        final Bitmap decoImage = getFrame(screenWidth, screenHeight, true);

        if (decoImage != null) {
            Bitmap newFrame = decoImage;
            // The rotation works on copies of the bitmaps' pixels.
            if (isVideo && decoImage != null
                    && !decoImage.isRecycled()) {
                newFrame = rotated90(decoImage);
            }

            // The input is copied as ARGB_8888 pixels, so it must hold at least
            // width*height*4 bytes (1920x1080 needs 8,294,400). copyPixelsFromBuffer throws if the
            // buffer is shorter.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer buf = ByteBuffer.wrap(rgba);
            buf.position(0);
            result.copyPixelsFromBuffer(buf);
            Canvas canvas = new Canvas(result);
            Rect rect = new Rect(0, 0, width, height);
            Paint paint = new Paint();
            // One rect serves as both source and destination, so the frame is copied 1:1 with no
            // scaling, and its size is expected to equal width×height.
            canvas.drawBitmap(newFrame, rect, rect, paint);

            // Rewinding the wrapper makes copyPixelsToBuffer overwrite the caller's array from
            // offset 0; this write-back is the whole output of the method.
            buf.position(0);
            result.copyPixelsToBuffer(buf);
            result.recycle();
            // Only the rotated copy is owned here; the bitmap returned by getFrame is left to its
            // producer.
            if (isVideo) {
                newFrame.recycle();
            }
            RenderLog.i("RendererManager",
                    "DecoEngine: doOneShotEffectPicture success");
        }

        // The method always returns false; its effect is the in-place write to rgba.
        return false;
    }



    /**
     * First half of doOneShotEffectPicture, for callers that reuse one frame across several
     * paints. Unlike that method, in video mode it recycles the bitmap from getFrame and returns
     * the rotated copy, which the caller should release with recycleResource(true, bitmap).
     */
    public Bitmap prepareOnShotEffectPicture(int width, int height, boolean isVideo) {
        int screenWidth = width;
        int screenHeight = height;
        if (isVideo) { // Rotate deco image
            screenWidth = height;
            screenHeight = width;
        }
        Bitmap decoImage = getFrame(screenWidth, screenHeight, true);
        if (isVideo && decoImage != null
                && !decoImage.isRecycled()) {
            Bitmap rotatedImage = rotated90(decoImage);
            decoImage.recycle();
            decoImage = rotatedImage;
        }
        return decoImage;
    }

    /**
     * A new bitmap holding the image turned a quarter, built by Optimize.rotateRGBA90 on copies
     * of the pixels.
     */
    private static Bitmap rotated90(Bitmap image) {
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 frame needs 8,294,400 bytes in both
        // buffers.
        ByteBuffer inBuf = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(inBuf);
        byte[] outBuf = new byte[inBuf.capacity()];
        Optimize.rotateRGBA90(inBuf.array(), outBuf, image.getWidth(), image.getHeight());
        // Width and height are swapped for the result, e.g. 1080x1920 in gives 1920x1080 out.
        Bitmap rotated = Bitmap.createBitmap(image.getHeight(), image.getWidth(),
                Bitmap.Config.ARGB_8888);
        rotated.copyPixelsFromBuffer(ByteBuffer.wrap(outBuf));
        return rotated;
    }

    /**
     * Only video bitmaps are recycled, since those are the rotated copies
     * prepareOnShotEffectPicture created; non-video bitmaps are left untouched.
     */
    public void recycleResource(boolean isVideo, Bitmap decoImage) {
        if (isVideo) {
            decoImage.recycle();
        }
    }

    /**
     * Second half of the split path. It draws the caller's decoImage over rgba at 1:1 scale and
     * writes the pixels back into rgba in place. rgba must hold width*height*4 bytes, and
     * decoImage is neither recycled nor rotated here.
     */
    public void onShotEffectPaint(
            byte[] rgba, int width, int height,
            FaceRect[] faceRects, boolean isVideo, Bitmap decoImage) {
         Bitmap result = Bitmap.createBitmap(width, height,
                 Bitmap.Config.ARGB_8888);
         ByteBuffer buf = ByteBuffer.wrap(rgba);
         buf.position(0);
         result.copyPixelsFromBuffer(buf);
         Canvas canvas = new Canvas(result);
         Rect rect = new Rect(0, 0, width, height);
         Paint paint = new Paint();
         canvas.drawBitmap(decoImage, rect, rect, paint);
         buf.position(0);
         result.copyPixelsToBuffer(buf);
         result.recycle();

    }

    /**
     * Entry point that fills an InitParaSet and calls initialize. A null res array only logs and
     * returns, leaving the engine uninitialized. Preview mode allocates empty snapshot slots and
     * loads nothing. Otherwise style.type selects SVG or PNG loading; any other type leaves both
     * arrays null and initialize registers all-null SVG variants.
     */
    public void parseStyle(DecoFrame style, String decoName, int width,
            int height, ICollectionManagerService collectionManager, boolean isPreview) {

        if (style.res == null) {
            RenderLog.e("RendererManager",
                    "decoFrame: fatal error, deco res is empty");
            return;
        }

        String theFrameName = style.res[0];
        if (theFrameName != null && theFrameName.length() > 0) {
            // For example, "decos/rain/landscape_43.png" gives the prefix "decos/rain/". When
            // "landscape" is absent, mDocoName keeps its previous value.
            int landPos =  theFrameName.lastIndexOf("landscape");
            if (landPos > -1 && landPos < theFrameName.length()) {
                mDocoName = theFrameName.substring(0, landPos);
            }
        }


        mTargetType = style.targettype;
        RenderLog.d("RendererManager", "start analyze decoFrame");

        final int len = style.res.length;

        if (isPreview) {
            // Six slots, matching the 0..5 range getFrameSnapshot accepts.
            Bitmap[] snapshot = new Bitmap[6];
            for (int i = 0; i < 6; i++) {
                snapshot[i] = null;
            }
            InitParaSet para = null;
            para = new DecoEngine.InitParaSet(decoName,
                    new Rect(0, 0, width, height),
                    (byte[][])null, (byte[][])null, snapshot);
            initialize(para, 0);
            return;
        }

        byte[][] svgResTemp = null;
        byte[][] pngResTemp = null;
        if ("svg".equals(style.type)) {
            svgResTemp = new byte[len][];
            for (int i = 0; i < len; i++) {
                // DecoCache is keyed by deco name, subtype and slot index, so the same deco's slot
                // i is fetched from the service only once while cached.
                byte[] theRes = DecoCache.getRaw(decoName, "svg", i);
                if (theRes != null) {
                    svgResTemp[i] = theRes;
                } else {
                    try {
                        // A RemoteException leaves this slot null and the loop continues, so the
                        // success log below prints even after failures.
                        svgResTemp[i] = collectionManager.getRes(style.res[i]);
                        if (svgResTemp[i]  != null) {
                            DecoCache.addRaw(decoName, "svg", i, svgResTemp[i]);
                        }
                    } catch (RemoteException e) {
                        RenderLog.d("RendererManager",
                                "decoFrame: fail to get deco svg");
                        e.printStackTrace();
                    }
                }
            } // end for
            RenderLog.d("RendererManager",
                    "decoFrame: success to get deco svg");
        }

        if ("png".equals(style.type)) {
            pngResTemp = new byte[len][];
            boolean isPngGetSucc = true;
            for (int i = 0; i < len; i++) {
                // Failed slots stay null; the flag only chooses which log line is written, and
                // initialization proceeds either way.
                pngResTemp[i] = getRemoteDecoPng(
                        style.res[i], decoName, "png", i);
                if (pngResTemp[i] == null) {
                    isPngGetSucc = false;
                }
            }
            if (isPngGetSucc) {
                RenderLog.d("RendererManager",
                        "decoFrame: success to get deco png");
            } else {
                RenderLog.d("RendererManager",
                        "decoFrame: fail to get deco png");
            }
        }

        if ("meta".equals(style.type)) {
            // Not implemented yet.
        }

        // A null snapshot array marks this as a full engine, so initialize registers the frame.
        InitParaSet para = null;
        para = new DecoEngine.InitParaSet(decoName,
                new Rect(0, 0, width, height), svgResTemp, pngResTemp, null);
        initialize(para, 0);
    } // end of parseStyle

    /**
     * Returns the cached bytes when present. Otherwise the resource path is flattened into one
     * provider path segment and read in 8 KB chunks. A missing file or a read error returns null,
     * and only a complete read is added to the cache. The stream is closed in every path once
     * opened.
     */
    private byte[] getRemoteDecoPng(String filePath, String decoName,
            String subDir, int index) {
        byte[] cacheRes = DecoCache.getRaw(decoName, subDir, index);
        if (cacheRes != null) {
            return cacheRes;
        }

        byte[] pngRes = null;
        // For example, "decos/rain/landscape_43.png" becomes "decos=rain=landscape_43.png" before
        // it is appended to the provider's files URI.
        final String transferFilePath = filePath.replace("/", "=");
        final String dynamicFileUri =
                "content://com.velnenor.styleportrait.collectionmanager.provider.CollectionProvider/files/"
                + transferFilePath;

        Uri uri = Uri.parse(dynamicFileUri);
        InputStream inStream = null;
        try {
            inStream = mContext.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            RenderLog.d("RendererManager", "decoFrame: fail to get deco png");
            e.printStackTrace();
        }

        if (inStream != null) {
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }
                pngRes = outStream.toByteArray();
                DecoCache.addRaw(decoName, subDir, index, pngRes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pngRes;
    }

    /**
     * Swaps the extension for "_snapshot.png" and flattens slashes, e.g. "rain/portrait_43.png"
     * becomes "rain=portrait_43_snapshot.png". The whole image is decoded at native size. Nothing
     * goes into DecoCache, because getFrameSnapshot keeps the result in its own array, and any
     * failure returns null.
     */
    private Bitmap getRemoteDecoSnapshot(String filePath) {
        Bitmap snapshot = null;

        if (filePath == null) {
            RenderLog.e("RendererManager",
                    "getRemoteDecoSnapshot: invalid file name");
            return snapshot;
        }

        final String transferFilePath = getFileNameNoExt(filePath).concat("_snapshot.png")
                .replace("/", "=");
        final String dynamicFileUri =
                "content://com.velnenor.styleportrait.collectionmanager.provider.CollectionProvider/files/"
                + transferFilePath;

        Uri uri = Uri.parse(dynamicFileUri);
        InputStream inStream = null;
        try {
            inStream = mContext.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            RenderLog.d("RendererManager", "decoFrame: fail to get deco png");
            e.printStackTrace();
        }

        if (inStream != null) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder
                        .newInstance(inStream, false);
                BitmapFactory.Options bitmapOption2 = new BitmapFactory.Options();
                Rect rect2 = new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
                snapshot = decoder.decodeRegion(rect2, bitmapOption2);
                decoder.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return snapshot;
    }

    /**
     * Cuts at the last dot anywhere in the path, so "a/b.png" gives "a/b". A path with no dot, an
     * empty path or null comes back unchanged.
     */
    private String getFileNameNoExt(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            int dot = filePath.lastIndexOf('.');
            if ((dot > -1) && (dot < (filePath.length()))) {
                return filePath.substring(0, dot);
            }
        }
        return filePath;
    }

    /**
     * Renders an SVG alone at a fixed base size for the orientation type, then scales the result
     * by factor with filtering. 16:9 uses 1920x1080, 4:3 uses 1440x1080 (1080*4/3), portrait swaps
     * the two, and both 1:1 types use 1080x1080. An unknown type returns null. For example,
     * LANDSCAPE_43 with factor 0.25 gives 360x270.
     */
    public static Bitmap createSvgSnapshot(Context context, byte[] svgRes, int type, float factor) {
        ImageFilterFrameCreator creator = new ImageFilterFrameCreator(context, "snapshot", svgRes,
                null, 0);
        int screenWidth = 1920;
        int screenHeight = 1080;
        Rect frameBound = null;
        if (type == DecoFrame.LANDSCAPE_169) {
            frameBound = new Rect(0, 0, screenWidth, screenHeight);
        } else if (type == DecoFrame.LANDSCAPE_43) {
            frameBound = new Rect(0, 0, 1440, screenHeight);
        } else if (type == DecoFrame.PORTRAIT_169) {
            frameBound = new Rect(0, 0, screenHeight, screenWidth);
        } else if (type == DecoFrame.PORTRAIT_43) {
            frameBound = new Rect(0, 0, screenHeight, 1440);
        } else if (type == DecoFrame.LANDSCAPE_11) {
            frameBound = new Rect(0, 0, screenHeight, screenHeight);
        } else if (type == DecoFrame.PORTRAIT_11) {
            frameBound = new Rect(0, 0, screenHeight, screenHeight);
        } else {
            frameBound = null;
        }

        if (frameBound == null) {
            return null;
        }

        Bitmap src = creator.createEx(frameBound);

        Matrix matrix = new Matrix();;
        matrix.postScale(factor, factor);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
        // The temporary creator is cleared, and its cache emptied, before returning.
        creator.clear();
        creator.clearCache();

        return result;
    }
}
