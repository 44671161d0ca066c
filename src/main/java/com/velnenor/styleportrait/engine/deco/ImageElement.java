/*
 * Models one decoration element placed on a parent area of the given width and height. The
 * constructor takes a shape object whose class depends on the ElementType and stores it. For shape
 * types it also derives a bounding rectangle and a pixel Region from that shape. Hit tests query
 * the Region, and width, height and drawing positions come from the bounding rectangle. The
 * remaining fields are plain style and state values (texts, color, opacity, shadow, rotation,
 * button rects) that are set and read through accessors.
 */
package com.velnenor.styleportrait.engine.deco;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * @brief element
 */
public class ImageElement {
    /**
     * Filled only for RECT and OVAL elements and stays null for every other type.
     */
    private RectF mRectf;
    private Circle mCircle;
    private Path mPath;
    private Line mLine;
    private Text mText;
    private String mDecorateText;
    private String mCutText;
    private int mImageId = 0;
    private String mColor;
    private ElementType mType;
    /**
     * Starts as an empty Region, so LINE, TEXT, NORMAL and GROUP elements, and shapes passed as
     * null, never report a hit from contains.
     */
    private Region mPathRegion = new Region();
    private float mRotate = 0.0f;
    private int mId = -1;
    /**
     * show stork of text/path/circle
     */
    private boolean mHasStroke = true;
    /**
     * stork size
     */
    public static final int STORK_WIDTH = 6;
    /**
     * parent width
     */
    int mParentWidth;
    /**
     * parent height
     */
    int mParentHeight;
    private RectF mPlusRect = null;

    /**
     * delete button rect
     */
    private RectF mDeleteRect = null;

    /**
     * Bounding box of the shape. For RECT and OVAL it is the very RectF the caller passed in, so
     * later edits to that object change this element's size. For LINE and TEXT it keeps its
     * initial all-zero value.
     */
    private RectF mPositionRect = new RectF();

    private RectF mOrignalRect = new RectF();
    private float mOpacity = 1.0f;
    private float mShadowRadius = 0.0f;
    private float mShadowDx = 0.0f;
    private float mShadowDy = 0.0f;
    private String mShadowColor;
    private int mAlignCenter = 0;


    /**
     * @brief initialize element
     * @param normal object correspond to Type
     * @param type element type
     * @param w parent width
     * @param h parent height
     * @param id element id
     * @param hasStroke is show stork
     */
    public ImageElement(Object normal,
            ElementType type, int w, int h, int id, boolean hasStroke) {
        mType = type;
        mId = id;
        mParentWidth = w;
        mParentHeight = h;
        mHasStroke = hasStroke;

        // The object must match the type: RectF for RECT and OVAL, Circle for CIRCLE, Path for
        // POLYGON and PATH, Line for LINE, Text for TEXT; any other class makes the cast throw
        // ClassCastException.
        switch (type) {
        case RECT: {
            mRectf = (RectF) (normal);
            mPositionRect = mRectf;
            if (mRectf != null) {
                // Region bounds are truncated to int, so a rect of 10.7, 20.2, 50.9, 60.5 gives a
                // region of 10, 20, 50, 60.
                mPathRegion = new Region((int) mRectf.left, (int) mRectf.top, (int) mRectf.right,
                        (int) mRectf.bottom);
            }
            break;
        }
        case OVAL: {
            mRectf = (RectF) (normal);
            mPositionRect = mRectf;
            if (mRectf != null) {
                Path cirPath = new Path();
                cirPath.addOval(mPositionRect, Path.Direction.CW);
                // Clipping the oval path to its bounding box turns it into a pixel region, so
                // points in the box corners outside the oval do not count as hits.
                mPathRegion.setPath(cirPath, new Region((int) mPositionRect.left, (int) mPositionRect.top,
                        (int) mPositionRect.right, (int) mPositionRect.bottom));
            }
            break;
        }
        case CIRCLE: {
            mCircle = (Circle) (normal);
            if (mCircle != null) {
                // The bounding square spans one radius on each side of the center: center (50, 50)
                // with radius 20 gives 30, 30, 70, 70.
                mPositionRect = new RectF(mCircle.mCenterX - mCircle.mRadius, mCircle.mCenterY - mCircle.mRadius,
                        mCircle.mCenterX + mCircle.mRadius, mCircle.mCenterY + mCircle.mRadius);

                Path cirPath = new Path();
                cirPath.addCircle(mCircle.mCenterX, mCircle.mCenterY, mCircle.mRadius, Path.Direction.CW);
                mPathRegion.setPath(cirPath, new Region((int) mPositionRect.left, (int) mPositionRect.top,
                        (int) mPositionRect.right, (int) mPositionRect.bottom));
            }
            break;
        }
        case POLYGON:
        case PATH: {
            mPath = (Path) (normal);
            if (mPath != null) {
                // The bounds are computed from the path's points, including curve control points.
                // For curved paths the box, and so the clip region, can be larger than the drawn
                // outline.
                mPath.computeBounds(mPositionRect, false);
                mPathRegion.setPath(mPath, new Region((int) mPositionRect.left, (int) mPositionRect.top,
                        (int) mPositionRect.right, (int) mPositionRect.bottom));
            }
            break;
        }
        case LINE: {
            // No bounding box or region is derived here, so getWidth and getHeigth return 0 and
            // contains returns false.
            mLine = (Line) (normal);
            break;
        }
        case TEXT: {
            mText = (Text) (normal);
            break;
        }
        default: {
            break;
        }
        }
    }

    public void setDecorateText(String s) {
        mDecorateText = s;
    }

    public String getDecorateText() {
        return mDecorateText;
    }

    public void setCutText(String s) {
        mCutText = s;
    }

    public String getCutText() {
        return mCutText;
    }

    public void setPlusRect(RectF rect) {
        mPlusRect = rect;
    }

    public RectF getPlusRect() {
        return mPlusRect;
    }

    public void setImageId(int id) {
        mImageId = id;
    }

    public int getImageId() {
        return mImageId;
    }

    /**
     * set delete rect
     * 
     * @param rect
     *        delete button rect
     */
    public void setDeleteRect(RectF rect) {
        mDeleteRect = rect;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public String getColor() {
        return mColor;
    }

    public void setShadowRadius(float radius) {
        mShadowRadius = radius;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public void setAlignCenter(int i) {
        mAlignCenter = i;
    }

    public int getAlignCenter() {
        return mAlignCenter;
    }

    public void setShadowDx(float dx) {
        mShadowDx = dx;
    }

    public float getShadowDx() {
        return mShadowDx;
    }

    public void setShadowDy(float dy) {
        mShadowDy = dy;
    }

    public float getShadowDy() {
        return mShadowDy;
    }

    public void setShadowColor(String color) {
        mShadowColor = color;
    }

    public String getShadowColor() {
        return mShadowColor;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public Line getLine() {
        return mLine;
    }

    public RectF getDeleteRect() {
        return mDeleteRect;
    }

    public int getParentWidth() {
        return mParentWidth;
    }

    public int getParentHeight() {
        return mParentHeight;
    }

    public float getWidth() {
        return mPositionRect.width();
    }

    public float getHeigth() {
        return mPositionRect.height();
    }

    public float getRotation() {
        return mRotate;
    }

    public void setRotation(float r) {
        mRotate = r;
    }

    public int getId() {
        return mId;
    }

    public Text getText() {
        return mText;
    }

    public RectF getRectF() {
        return mRectf;
    }

    public boolean hasStroke() {
        return mHasStroke;
    }

    public Circle getCircle() {
        return mCircle;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Returns a new rect widened by STORK_WIDTH on the right and bottom only: 0, 0, 100, 50
     * becomes 0, 0, 106, 56. Changing the result leaves the element unchanged.
     */
    public RectF getPositionRectF() {
        return new RectF(mPositionRect.left, mPositionRect.top,
                mPositionRect.right + ImageElement.STORK_WIDTH,
                mPositionRect.bottom + ImageElement.STORK_WIDTH);
    }

    /**
     * Returns the internal rect itself, so any change to it moves the element and alters its
     * reported size.
     */
    public RectF getPositionRectFForDraw() {
        return mPositionRect;
    }

    public void setOrignalRect(RectF rectF) {
        mOrignalRect = rectF;
    }

    public RectF getOrignalRect() {
        return mOrignalRect;
    }

    /**
     * if a point is contains by this element
     * 
     * @param x
     *        x
     * @param y
     *        y
     */
    public boolean contains(float x, float y) {
        // x and y are relative to the element's top-left corner. They are moved into region space
        // by adding left and top, then shifted by STORK_WIDTH / 2, which is 3 by integer division.
        // With left 100, top 40, x 10 and y 5, the point tested is (107, 42).
        return mPathRegion.contains((int) (x + mPositionRect.left - ImageElement.STORK_WIDTH / 2),
                (int) (mPositionRect.top + y - ImageElement.STORK_WIDTH / 2));
    }

    public boolean containsWithNoOffset(int x, int y) {
        // The coordinates are already in region space, so only the 3-pixel stroke shift is
        // applied.
        return mPathRegion.contains(x - ImageElement.STORK_WIDTH / 2, y - ImageElement.STORK_WIDTH / 2);
    }

    public ElementType getType() {
        return mType;
    }

    public Region getContainRegion() {
        return mPathRegion;
    }

    public static class Line {
        public final float mX1;
        public final float mX2;
        public final float mY1;
        public final float mY2;
        public final Point mStart;
        public final Point mEnd;

        public Line(float x1, float y1, float x2, float y2) {
            mX1 = x1;
            mX2 = x2;
            mY1 = y1;
            mY2 = y2;
            // The Point copies truncate toward zero, so 12.9 becomes 12, while the float fields
            // keep the exact values.
            mStart = new Point((int) x1, (int) y1);
            mEnd = new Point((int) x2, (int) y2);
        }
    }

    public static class Circle {
        public final float mCenterX;
        public final float mCenterY;
        public final float mRadius;

        public Circle(float centerX, float centerY, float radius) {
            mCenterX = centerX;
            mCenterY = centerY;
            mRadius = radius;
        }
    }

    public enum ElementType {
        NORMAL, RECT, CIRCLE, OVAL, POLYGON, PATH, LINE, TEXT, GROUP
    }

    /**
     * Mutable holder whose fields are filled in by callers after construction.
     */
    public static class Text {
        public String mStaticTextLabel;
        public String mTemplateText;
        public float mSize;
        public String mFontFamily;
    }

}
