/*
 * Draws one stamp bitmap onto an image at a position, size and rotation given in the coordinate
 * space of the on-screen display rectangle. Setters store the stamp state, and apply draws only
 * after setNeedApply(true) and only with a non-null stamp. apply renders the stamp into a scratch
 * bitmap shaped like the cropped, transformed output. It then maps that scratch bitmap back onto
 * the source bitmap with the inverse of the geometry transform, so the stamp lands where it
 * appeared on screen. same compares pixels and placement so that equal filters can be recognized.
 */
package com.velnenor.styleeditor.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velnenor.styleeditor.filtershow.imageshow.GeometryMath;

import java.nio.ByteBuffer;

/**
 * Add stamp to the editing image
 */
public class ImageFilterStamps extends ImageFilter {

    private Bitmap mStampBitmap = null;

    /**
     * Stamp size in display-rectangle units, scaled to pixels in apply.
     */
    private float mStampWidth = 0.0f;
    private float mStampHeight = 0.0f;

    private float mRotationDegree = 0.0f;

    /**
     * Top-left corner of the stamp, in the same coordinate space as mImageDisplayRect, since apply
     * subtracts that rectangle's left and top.
     */
    private int mStampX = 0;
    private int mStampY = 0;
    /** Area in which the image is displayed on screen */
    private Rect mImageDisplayRect = null;
    private boolean mNeedApply = false;

    /**
     * Constructor
     *
     * @param stampBitmap The bitmap displayed as stamp
     * @param imageDisplayRect Area in which the image is displayed on screen
     */
    public ImageFilterStamps(Bitmap stampBitmap, Rect imageDisplayRect) {
        super();
        setFilterType((byte) 9);
        mStampBitmap = stampBitmap;
        mName = "Stamps";

        // Stored as a copy, so later changes the caller makes to the passed rectangle do not shift
        // the mapping.
        mImageDisplayRect = new Rect(imageDisplayRect);
    }

    /**
     * Set the size of stamp
     *
     * @param width Width of stamp
     * @param height Height of stamp
     */
    public void setStampSize(float width, float height) {
        mStampWidth = width;
        mStampHeight = height;
    }

    /**
     * Set rotation degree of stamp
     *
     * @param degree Rotation degree
     */
    public void setStampRotation(float degree) {
        mRotationDegree = degree;
    }

    /**
     * Set stamp location
     *
     * @param imageX
     * @param imageY
     */
    public void setStampLocation(int imageX, int imageY) {
        mStampX = imageX;
        mStampY = imageY;
    }

    /**
     * Whether the stamp needs to be drawn
     *
     * @param isNeedApply
     */
    public void setNeedApply(boolean isNeedApply) {
        mNeedApply = isNeedApply;
    }

    @Override
    public boolean isNil() {
        return (mStampBitmap == null);
    }

    @Override
    public boolean same(ImageFilter filter) {
        // Returns true only when the base comparison passes, the other filter is a stamp filter,
        // the stamp pixels match (or both stamps are null), and size, location and rotation are
        // equal. mNeedApply and the display rectangle are not compared.
        boolean isBitmapSame = false;
        boolean isSame = super.same(filter);
        if (isSame) {
            if (filter instanceof ImageFilterStamps) {
                ImageFilterStamps stampFilter = (ImageFilterStamps) filter;
                if (mStampBitmap != null && stampFilter.mStampBitmap != null) {
                    int byteCnt = mStampBitmap.getByteCount();
                    ByteBuffer byteBuffer = ByteBuffer.allocate(byteCnt);
                    mStampBitmap.copyPixelsToBuffer(byteBuffer);

                    byteCnt = stampFilter.mStampBitmap.getByteCount();
                    ByteBuffer anotherBuffer = ByteBuffer.allocate(byteCnt);
                    stampFilter.mStampBitmap.copyPixelsToBuffer(anotherBuffer);

                    // copyPixelsToBuffer leaves each buffer's position at its end, and
                    // ByteBuffer.equals compares only the remaining bytes. Without the rewind,
                    // both buffers would compare as empty and always match. Bitmaps of different
                    // byte counts differ in remaining length and never match.
                    byteBuffer.rewind();
                    anotherBuffer.rewind();
                    if (byteBuffer.equals(anotherBuffer)) {
                        isBitmapSame = true;
                    }
                } else if (mStampBitmap == null && stampFilter.mStampBitmap == null) {
                    isBitmapSame = true;
                }
                return (isBitmapSame && mStampWidth == stampFilter.mStampWidth &&
                        mStampHeight == stampFilter.mStampHeight
                        && mStampX == stampFilter.mStampX && mStampY == stampFilter.mStampY
                        && mRotationDegree == stampFilter.mRotationDegree);
            }
        }
        return false;
    }

    /* Draw the stamp to image. */
    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {
        if (mNeedApply && mStampBitmap != null) {
            // Defaults to the whole bitmap; a crop with positive width and height replaces it.
            Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rF = mGeoData.getCropBounds(bitmap);
            if (rF.width() > 0 && rF.height() > 0) {
                bounds = GeometryMath.roundNearest(rF);
            }

            Bitmap tempBitmap = null;
            // When the geometry reports switched width and height, the scratch bitmap takes the
            // crop size with its sides swapped.
            if (mGeoData.hasSwitchedWidthHeight()) {
                tempBitmap = Bitmap.createBitmap(bounds.height(), bounds.width(),
                        Bitmap.Config.ARGB_8888);
            } else {
                tempBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                        Bitmap.Config.ARGB_8888);
            }

            float scaleWidth = ((float) tempBitmap.getWidth()) / 2;
            float scaleHeight = ((float) tempBitmap.getHeight()) / 2;
            float[] center = {
                    scaleWidth, scaleHeight
            };

            // This is the transform from the source bitmap into the scratch bitmap, centered on
            // the scratch midpoint. Its inverse maps scratch pixels back to source pixels.
            Matrix m = mGeoData.buildTotalXform(bitmap.getWidth(), bitmap.getHeight(), center);

            Matrix inverseMatrix = new Matrix();
            m.invert(inverseMatrix);

            Canvas canvas = new Canvas(tempBitmap);

            // One factor, from display width to scratch width, scales both axes. Example: display
            // left 100, top 50, width 500 and scratch width 1000 give a rate of 2. A stamp at
            // (150, 80) sized 80x40 then lands at (100, 60) sized 160x80.
            float enlargeRate = tempBitmap.getWidth() / ((float) mImageDisplayRect.width());
            int mappedStampX = (int) ((mStampX - mImageDisplayRect.left) * enlargeRate);
            int mappedStampY = (int) ((mStampY - mImageDisplayRect.top) * enlargeRate);
            int mappedStampWidth = (int) (mStampWidth * enlargeRate);
            int mappedStampHeight = (int) (mStampHeight * enlargeRate);

            Rect srcRect = new Rect(0, 0, mStampBitmap.getWidth(), mStampBitmap.getHeight());
            Rect dstRect = new Rect(mappedStampX, mappedStampY, mappedStampX + mappedStampWidth,
                    mappedStampY + mappedStampHeight);
            canvas.save();
            // Rotation pivots on the stamp's center. The halves use integer division, so odd sizes
            // pivot half a pixel off.
            float rotateCenterX = mappedStampWidth / 2 + mappedStampX;
            float rotateCenterY = mappedStampHeight / 2 + mappedStampY;
            canvas.rotate(mRotationDegree, rotateCenterX, rotateCenterY);

            canvas.drawBitmap(mStampBitmap, srcRect, dstRect, null);
            canvas.restore();

            // Draw on the image.
            Canvas canvasImage = new Canvas(bitmap);
            // Draws the scratch bitmap back onto the source through the inverse transform,
            // modifying the passed bitmap in place. The scratch bitmap is then recycled because
            // nothing uses it afterwards.
            canvasImage.drawBitmap(tempBitmap, inverseMatrix, null);
            tempBitmap.recycle();
        }
        // The same bitmap object is returned whether or not a stamp was drawn.
        return bitmap;
    }
}
