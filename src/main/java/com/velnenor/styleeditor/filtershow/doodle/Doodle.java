package com.velnenor.styleeditor.filtershow.doodle;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * One stroke of one color. Its points are kept in format space, 0..formatW by 0..formatH, so the
 * stroke can be drawn at any size of the photo.
 */
public class Doodle {

    private static final float STROKE_WIDTH = 10;

    private final int mColor;
    private final ArrayList<PointF> mPoints = new ArrayList<PointF>();
    private float mFormatW = 1.0f;
    private float mFormatH = 1.0f;
    private final Rect mImageBound = new Rect();

    public static Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
        return paint;
    }

    public Doodle(int color, PointF start) {
        mColor = color;
        mPoints.add(new PointF(start.x, start.y));
    }

    public int getColor() {
        return mColor;
    }

    public float getFormatW() {
        return mFormatW;
    }

    public float getFormatH() {
        return mFormatH;
    }

    public void setFormatSize(float w, float h) {
        mFormatW = w;
        mFormatH = h;
    }

    public void setImageBound(Rect bound) {
        mImageBound.set(bound);
    }

    public Rect getimageBound() {
        return mImageBound;
    }

    /**
     * Adds the point when it lies on the photo.
     *
     * @return whether it was added
     */
    public boolean addControlPoint(PointF point) {
        if (point.x < 0 || point.y < 0 || point.x > mFormatW || point.y > mFormatH) {
            return false;
        }
        mPoints.add(new PointF(point.x, point.y));
        return true;
    }

    /**
     * A stroke is empty until a point beyond its start is added.
     */
    public boolean isEmpty() {
        return mPoints.size() < 2;
    }

    public void clearPath() {
        mPoints.clear();
    }

    /**
     * Writes the stroke, smoothed through the midpoints of its points and mapped by matrix, into
     * out.
     */
    public void getDrawingPath(Matrix matrix, Path out) {
        out.reset();
        int size = mPoints.size();
        if (size == 0) {
            return;
        }
        PointF first = mPoints.get(0);
        out.moveTo(first.x, first.y);
        for (int i = 1; i < size; i++) {
            PointF prev = mPoints.get(i - 1);
            PointF cur = mPoints.get(i);
            out.quadTo(prev.x, prev.y, (prev.x + cur.x) / 2, (prev.y + cur.y) / 2);
        }
        PointF last = mPoints.get(size - 1);
        out.lineTo(last.x, last.y);
        out.transform(matrix);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Doodle)) {
            return false;
        }
        Doodle other = (Doodle) o;
        return mColor == other.mColor && mFormatW == other.mFormatW
                && mFormatH == other.mFormatH && mPoints.equals(other.mPoints);
    }

    @Override
    public int hashCode() {
        return 31 * mColor + mPoints.size();
    }
}
