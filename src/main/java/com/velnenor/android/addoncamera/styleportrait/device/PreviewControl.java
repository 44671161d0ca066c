/*
 * Works out where the camera preview and the saved picture are cropped for the chosen aspect
 * ratio, and paints a black mask over the screen area outside the preview crop. create records the
 * Activity, builds the subclass for 16:9, 4:3 or 1:1 and keeps it as a static instance; each
 * subclass constructor fills mCuttingPreviewRect, mCuttingPictureRect and the static mRation after
 * this constructor runs. The mask bitmap, the Activity and the change flag are static, so every
 * instance shares them until destroy clears them. create has to run before the other calls,
 * because getLcdRect and isLayoutRTL read the stored Activity.
 */
package com.velnenor.android.addoncamera.styleportrait.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;

/**
 * Control the size of the flexible preview and capture.
 */
public abstract class PreviewControl {
    protected static final int PORTRAIT = 1;
    protected static final int LANDSCAPE = 2;
    protected int mOrientaion = PORTRAIT; // 1:portrait 2:landscape
    protected Rect mPictureSize;
    /**
     * Static, so it holds the ratio of the most recently built subclass; create compares against
     * it before the new subclass overwrites it.
     */
    protected static ResolutionRatio mRation = ResolutionRatio.ASPECT_RATIO_169;
    protected Rect mCuttingPreviewRect, mCuttingPictureRect;
    private static Bitmap mMask;
    private static Activity gActivity;
    private static PreviewControl gInstance;
    /**
     * Starts true so the first getMask call paints. It is set again when the mask bitmap is
     * recreated or when create switches ratio, and generateMask clears it once it has painted.
     */
    private static boolean mIsChanged = true;

    /**
     * Returns the four bands of the LCD rect around the preview crop: full-width strips above and
     * below, and left and right strips as tall as the crop. For a 1920x1080 LCD at the origin with
     * a 4:3 crop of (0,0,1440,1080), only the right band (1440,0,1920,1080) is non-empty.
     */
    private Rect[] getMaskAreaList() {
        Rect lcd = getLcdRect();
        Rect[] rects = new Rect[4];
        rects[0] = new Rect(lcd.left, lcd.top, lcd.right, mCuttingPreviewRect.top);
        rects[1] = new Rect(lcd.left, mCuttingPreviewRect.top, mCuttingPreviewRect.left,
                mCuttingPreviewRect.bottom);
        rects[2] = new Rect(mCuttingPreviewRect.right, mCuttingPreviewRect.top,
                lcd.right, mCuttingPreviewRect.bottom);
        rects[3] = new Rect(lcd.left, mCuttingPreviewRect.bottom, lcd.right, lcd.bottom);
        return rects;
    }

/* gererate mask */
    protected void generateMask() {
        if (mIsChanged) {
            mIsChanged = false;
            // The bitmap is first cleared to transparent so bands from an earlier ratio do not
            // remain, then each non-empty band is filled opaque black.
            mMask.eraseColor(android.graphics.Color.argb(0, 0, 0, 0));
            Canvas canvas = new Canvas(mMask);
            Paint paint = new Paint();
            Rect[] rects = getMaskAreaList();
            for (Rect mask : rects) {
                if (!mask.isEmpty()) {
                    paint.setAlpha(0xff);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(mask, paint);
                }
            }
        }
    }

    public PreviewControl(Rect pictureSize, int orientaion) {
        mPictureSize = pictureSize;
        mOrientaion = orientaion;
        int width = getLcdRect().width();
        int height = getLcdRect().height();
        // One mask is shared by all instances and is only allocated when absent or recycled, at
        // the LCD size seen at that moment; later instances reuse it.
        if (mMask == null || mMask.isRecycled()) {
            mMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mIsChanged = true;
        }
    }

/* get the position and the size of LCD for preview and capture */
    protected Rect getLcdRect() {
        int[] location = {0, 0};
        int w = 0, h = 0;
        // With no Activity the rect has zero size and sits at the origin.
        if (gActivity != null) {
            View v = gActivity.findViewById(R.id.preview_container);
            v.getLocationOnScreen(location);
            w = v.getWidth();
            h = v.getHeight();
        }
        // Width and height are swapped when needed so the rect always has landscape shape,
        // whatever the view's current orientation.
        if (w < h) {
            int tmp = h;
            h = w;
            w = tmp;
        }
        return new Rect(location[0], location[1], location[0] + w,
                location[1] + h);
    }

/* set orientation of screen */
    public void setOrienteation(int orientation) {
        if (orientation != mOrientaion) {
            mOrientaion = orientation;
            // Paints only if mIsChanged was already set, because changing the orientation does not
            // set that flag itself.
            generateMask();
        }
    }

/* get the cutting image */
    public Bitmap getCuttingPicture(Bitmap origin, boolean isMirror) {
        if (mCuttingPictureRect == null) {
            return null;
        }
        Rect cutting_des = getCuttingPictureSize();
        Rect cutting_src = mCuttingPictureRect;
        // Mirroring flips the crop horizontally inside the source: with a 1920-wide origin and a
        // crop of (0,0,1440,1080), the source becomes (480,0,1920,1080).
        if (isMirror) {
            cutting_src = new Rect(origin.getWidth() - mCuttingPictureRect.right,
                    mCuttingPictureRect.top,
                    origin.getWidth() - mCuttingPictureRect.left,
                    mCuttingPictureRect.bottom);
        }
        // The output has the crop's size, and the source region is drawn into it at the origin
        // without scaling, because source and destination are the same size.
        Bitmap cutting = Bitmap.createBitmap(mCuttingPictureRect.width(),
                mCuttingPictureRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutting);
        Paint paint = new Paint();
        canvas.drawBitmap(origin, cutting_src, cutting_des, paint);
        return cutting;
    }

    public ResolutionRatio getRatio() {
        return mRation;
    }

    public Bitmap getMask() {
        generateMask();
        return mMask;
    }

    public static PreviewControl getInstance() {
        return gInstance;
    }

/* get the PreviewControl by the size you want */
    public static PreviewControl create(ResolutionRatio ratio, int orietation, Activity activity) {
        gActivity = activity;
        // This runs before the subclass constructor overwrites mRation, so it compares the
        // requested ratio with the previous one.
        mIsChanged = mRation != ratio;
        Rect pictureSize = ResolutionRatio.getPictureRect(true);

        if (ratio == ResolutionRatio.ASPECT_RATIO_169) {
            gInstance = new PreviewControl169(new Rect(pictureSize), orietation);
        }

        if (ratio == ResolutionRatio.ASPECT_RATIO_43) {
            gInstance = new PreviewControl43(new Rect(pictureSize), orietation);
        }

        if (ratio == ResolutionRatio.ASPECT_RATIO_11) {
            gInstance = new PreviewControl11(new Rect(pictureSize), orietation);
        }
        // A ratio that matches none of the three cases leaves gInstance unchanged and returns it.
        return gInstance;
    }

    public static void destroy() {
        // Clears the shared state; create must be called again with an Activity before any crop or
        // mask is used.
        gActivity = null;
        gInstance = null;
        mMask = null;
    }

/* check whether the ratio differs from the current one */
    public boolean isRatioChanged(ResolutionRatio ratio) {
        return mRation != ratio;
    }

/* get the size of cutting preview */
    public Rect getCuttingPreviewSize() {
        return new Rect(0, 0, mCuttingPreviewRect.width(), mCuttingPreviewRect.height());
    }

/* get the size of cutting picture */
    public Rect getCuttingPictureSize() {
        return new Rect(0, 0, mCuttingPictureRect.width(), mCuttingPictureRect.height());
    }

/* get the concrete position of preview */
    public Rect getCuttingPreviewRect() {
        return mCuttingPreviewRect;
    }

/* get the concrete position of the start of the preview */
    public abstract int getStartMargin();

/* check the layout of the screen */
    public boolean isLayoutRTL() {
        // Relies on the Activity stored by create; after destroy, gActivity is null and this line
        // throws NullPointerException.
        int layoutDirection = gActivity.getWindow().getDecorView().getLayoutDirection();
        return View.LAYOUT_DIRECTION_RTL == layoutDirection;
    }
}
