/*
 * An image filter that paints the doodles collected by ImageDoodle onto a bitmap, in place. It
 * draws only after setVisibility(true). apply draws the strokes on an overlay sized like the
 * cropped, possibly rotated view. It then maps that overlay back onto the full bitmap through the
 * inverse of the geometry transform, so strokes line up with what the user saw. same and clone
 * compare and copy the doodle list together with the visibility flag.
 */
package com.velnenor.styleeditor.filtershow.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;
import com.velnenor.styleeditor.filtershow.imageshow.GeometryMath;

import java.util.Vector;

public class ImageFilterDoodle extends ImageFilter {

    /**
     * This is a separate list: setDoodles replaces its contents, and addDoodles appends to it.
     */
    private Vector<Doodle> mDoodles = new Vector<Doodle>();
    /**
     * False by default, so apply returns the bitmap unchanged until setVisibility(true).
     */
    private boolean mCanShown = false;

    public ImageFilterDoodle() {
        setFilterType((byte) 8);
    }

    public void addDoodles(Vector<Doodle> doodles) {
        mDoodles.addAll(doodles);
    }

    public void setDoodles(Vector<Doodle> doodles) {
        mDoodles.clear();
        mDoodles.addAll(doodles);
    }

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {
        if (mCanShown) {
            Canvas canvas = new Canvas(bitmap);

            // A non-empty crop from the geometry data replaces the full-bitmap rectangle, rounded
            // to whole pixels.
            Rect cropBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF crop = mGeoData.getCropBounds(bitmap);
            if (crop.width() > 0 && crop.height() > 0) {
                cropBounds = GeometryMath.roundNearest(crop);
            }

            Bitmap temp;
            // A switched width and height means the view is turned a quarter turn, so the overlay
            // takes the crop's sides swapped.
            if (mGeoData.hasSwitchedWidthHeight()) {
                temp = Bitmap.createBitmap(cropBounds.height(), cropBounds.width(),
                        Bitmap.Config.ARGB_8888);
            } else {
                temp = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(),
                        Bitmap.Config.ARGB_8888);
            }
            float[] displayCenter = new float[] {
                    temp.getWidth() / 2.0f, temp.getHeight() / 2.0f
            };

            // m1 maps bitmap space to view space centered on the overlay. Its inverse m2 carries
            // the overlay back into bitmap space.
            Matrix m1 = mGeoData.buildTotalXform(bitmap.getWidth(), bitmap.getHeight(),
                    displayCenter);
            Matrix m2 = new Matrix();
            m1.invert(m2);

            Matrix matrix = new Matrix();
            RectF newRect = new RectF(0, 0, temp.getWidth(), temp.getHeight());
            matrix.setRectToRect(new RectF(0, 0, 1, 1), newRect, Matrix.ScaleToFit.FILL);

            Canvas c = new Canvas(temp);
            Path drawingPath = new Path();
            Paint drawingPaint = Doodle.createPaint();

            for (Doodle doodle : mDoodles) {
                drawingPaint.setColor(doodle.getColor());
                matrix.setRectToRect(new RectF(0, 0, doodle.getFormatW(),
                        doodle.getFormatH()), newRect, Matrix.ScaleToFit.FILL);
                doodle.getDrawingPath(matrix, drawingPath);
                float w = temp.getWidth();
                // The stroke is scaled from the width the doodle was drawn at to the overlay
                // width. For example, a 2000-wide overlay and a 500-wide drawing bound give
                // 10*2000/500 = 40. A zero bound width gives 10.
                if(doodle.getimageBound().width() > 0) {
                    w = doodle.getimageBound().width();
                }
                drawingPaint.setStrokeWidth(10 * temp.getWidth() / w);
                c.drawPath(drawingPath, drawingPaint);
            }

            // Draws into the caller's bitmap through the Canvas above, so that bitmap must be
            // mutable. The same object is returned.
            canvas.drawBitmap(temp, m2, null);
            temp.recycle();
        }
        return bitmap;
    }

    @Override
    public boolean isNil() {
        return mDoodles == null || mDoodles.size() == 0;
    }

    @Override
    public boolean same(ImageFilter filter) {
        boolean resultDoodles = super.same(filter);
        boolean result = false;
        if (resultDoodles) {
            if (filter instanceof ImageFilterDoodle) {
                ImageFilterDoodle another = (ImageFilterDoodle)filter;
                // The doodle lists must have equal sizes and this one must contain all of the
                // other's, so order is ignored. The XOR check also requires both filters to have
                // the same visibility.
                if (((mDoodles == null || another.mDoodles == null)
                        || (mDoodles.size() == another.mDoodles.size() && mDoodles
                                .containsAll(another.mDoodles)))
                        && !((mDoodles == null && another.mDoodles != null) || (mDoodles != null && another.mDoodles == null))
                        && !(mCanShown ^ another.mCanShown)){
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public ImageFilterDoodle clone() throws CloneNotSupportedException {
        ImageFilterDoodle filter = (ImageFilterDoodle)super.clone();
        // Only the Vector is copied, so the clone's list can change on its own while both still
        // share the same Doodle objects.
        filter.mDoodles = new Vector<Doodle>(mDoodles);
        return filter;
    }

    public void setVisibility(boolean visibility) {
        mCanShown = visibility;
    }

}
