/*
 * Holds one shape parsed for a collage template, together with its drawing attributes and a
 * hit-test region. The constructor casts the untyped element to the class its ElementType names
 * and takes the on-screen bounds from it into mPositionRect. For rectangles, ovals, circles and
 * paths it also fills mPathRegion with the shape, clipped to those bounds. contains and
 * containsWithNoOffset then test points against that region, while getPositionRectF and
 * getPositionRectFForDraw hand out the bounds. Colour, shadow, opacity, rotation, the texts and
 * the original rect are plain values set after construction.
 */
package com.velnenor.styleeditor.collage;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

public class ImageElement {
    /**
     * Stroke allowance in pixels. It is added to the right and bottom of getPositionRectF, and
     * half of it, 3 by integer division, is subtracted from points before hit-testing.
     */
    public static final int STORK_WIDTH = 6;

    public enum ElementType {
        NORMAL,
        RECT,
        CIRCLE,
        OVAL,
        POLYGON,
        PATH,
        LINE,
        TEXT,
        GROUP
    }

    /**
     * A line segment kept both as exact floats and as Points whose coordinates are cast to int,
     * which truncates toward zero, so (2.9, -1.5) becomes (2, -1).
     */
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
            mStart = new Point((int) x1, (int) y1);
            mEnd = new Point((int) x2, (int) y2);
        }
    }

    /**
     * A circle in the same coordinates as the other shapes; the constructor turns it into bounds
     * running from center minus radius to center plus radius.
     */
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

    /**
     * Text properties filled in field by field after creation; the constructor only stores the
     * object for TEXT elements and derives no bounds from it.
     */
    public static class Text {
        public String mStaticTextLabel;

        public String mTemplateText;

        public String mFontFamily;

        public float mSize;

    }

    private ElementType mType;

    /**
     * Hit-test area. It starts empty, so elements without a shape (LINE, TEXT, NORMAL, GROUP or a
     * null element) contain no point.
     */
    private Region mPathRegion = new Region();

    private Path mPath;

    private RectF mRectf;

    private Circle mCircle;

    private Line mLine;

    private Text mText;

    /**
     * the rect for draw
     */
    private RectF mPositionRect;

    /**
     * Rect given through setOrignalRect, kept separate from the drawn bounds; the free-collage
     * fragment builds its placeholder layers from it.
     */
    private RectF mOrignalRect;

    private int mId;

    private boolean mHasStroke = true;

    /**
     * Size of the canvas the element was laid out on, exposed through getParentWidth and
     * getParentHeight.
     */
    int mParentWidth;

    int mParentHeight;

    private String mDecorateText;

    private String mCutText;

    private float mRotate = 0;

    private RectF mPlusRect = null;

    private RectF mDeleteRect = null;

    private String mColor;

    private String mShadowColor;

    /**
     * Set to 1.0 by the constructor, so an element is fully opaque until setOpacity is called.
     */
    private float mOpacity;

    private float mShadowRadius = 0;

    private float mShadowDx = 0;

    private float mShadowDy = 0;

    private int mAlignCenter = 0;

    private int mImageId = 0;

    /**
     * Passing an object of the wrong class for type throws ClassCastException. A null element
     * leaves the bounds as an empty RectF and the region empty.
     */
    public ImageElement(Object element, ElementType type, int parentW, int parentH, int id,
            boolean hasStroke) {
        mPositionRect = new RectF();
        mOrignalRect = new RectF();
        mOpacity = 1.0f;
        mType = type;
        mId = id;
        mParentWidth = parentW;
        mParentHeight = parentH;
        mHasStroke = hasStroke;
        switch (type) {
            case RECT:
                mRectf = (RectF) element;
                // The bounds are the very RectF the caller passed, not a copy, so later changes to
                // that object move this element too, and getRectF and getPositionRectFForDraw
                // return the same instance.
                mPositionRect = mRectf != null ? mRectf : mPositionRect;

                if (mRectf != null) {
                    // A rectangle needs no path: the region is the bounds with each edge cast to
                    // int, so an edge at 10.8 becomes 10.
                    mPathRegion = new Region((int) mRectf.left, (int) mRectf.top, (int) mRectf.right,
                            (int) mRectf.bottom);
                }
                break;
            case OVAL:
                mRectf = (RectF) element;
                mPositionRect = mRectf != null ? mRectf : mPositionRect;
                if (mRectf != null) {
                    Path ovalPath = new Path();
                    ovalPath.addOval(mPositionRect, Path.Direction.CW);
                    // setPath keeps only the part of the oval inside a clip region built from its
                    // own bounds, giving a region that follows the curve for hit-testing.
                    mPathRegion.setPath(
                            ovalPath,
                            new Region((int) mPositionRect.left, (int) mPositionRect.top,
                                    (int) mPositionRect.right, (int) mPositionRect.bottom));
                }
                break;
            case CIRCLE:
                mCircle = (Circle) element;
                if (mCircle != null) {
                    // The bounds enclose the circle: center (50, 50) with radius 20 gives (30, 30,
                    // 70, 70).
                    mPositionRect = new RectF(mCircle.mCenterX - mCircle.mRadius, mCircle.mCenterY
                            - mCircle.mRadius,
                            mCircle.mCenterX + mCircle.mRadius, mCircle.mCenterY + mCircle.mRadius);
                    Path circlePath = new Path();
                    circlePath.addCircle(mCircle.mCenterX, mCircle.mCenterY, mCircle.mRadius,
                            Path.Direction.CW);
                    mPathRegion.setPath(
                            circlePath,
                            new Region((int) mPositionRect.left, (int) mPositionRect.top,
                                    (int) mPositionRect.right, (int) mPositionRect.bottom));
                }
                break;
            case POLYGON:
            case PATH:
                mPath = (Path) element;
                if (mPath != null) {
                    // POLYGON and PATH are handled alike: computeBounds fills mPositionRect in
                    // place with the path's bounding box, which then serves as the clip for the
                    // region.
                    mPath.computeBounds(mPositionRect, false);
                    mPathRegion.setPath(mPath, new Region((int) mPositionRect.left,
                            (int) mPositionRect.top, (int) mPositionRect.right,
                            (int) mPositionRect.bottom));
                }
                break;
            case LINE:
                // The line is kept only for getLine; it gets no bounds and no region.
                mLine = (Line) element;
                // now we do not support draw line
                break;
            case TEXT:
                mText = (Text) element;
                break;

            default:
                break;
        }
    }

    public void setDecorateText(String text) {
        mDecorateText = text;
    }

    public String getDecorateText() {
        return mDecorateText;
    }

    public void setCutText(String text) {
        mCutText = text;
    }

    public String getCutText() {
        return mCutText;
    }

    public void setPlusRect(RectF plus) {
        mPlusRect = plus;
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

    public void setDeleteRect(RectF delete) {
        mDeleteRect = delete;
    }

    /**
     * Set the element's fill color
     * 
     * @param ARGB
     *            : A: 00~ff, (alpha), R: 00~ff, (red) G: 00~ff, (green) B: 00~ff, (blue)
     */
    public void setColor(String ARGB) {
        mColor = ARGB;
    }

    /**
     * Get the element's fill color
     * 
     * @return the fill color
     */
    public String getColor() {
        return mColor;
    }

    public void setShadowRadius(float radius) {
        mShadowRadius = radius;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public void setAlignCenter(int index) {
        mAlignCenter = index;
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

    public void setShadowColor(String ARGB) {
        mShadowColor = ARGB;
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

    public void setRotation(float rotate) {
        mRotate = rotate;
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

    public RectF getPositionRectF() {
        // Returns a fresh copy widened by STORK_WIDTH on the right and bottom only, so a 100x50
        // element reports 106x56; changing the copy does not affect the element.
        return new RectF(mPositionRect.left, mPositionRect.top,
                mPositionRect.right + STORK_WIDTH, mPositionRect.bottom + STORK_WIDTH);
    }

    public RectF getPositionRectFForDraw() {
        // Returns the internal bounds object itself, so a caller that modifies it changes
        // getWidth, getHeigth and contains.
        return mPositionRect;
    }

    public void setOrignalRect(RectF rectF) {
        mOrignalRect = rectF;
    }

    public RectF getOrignalRect() {
        return mOrignalRect;
    }

    public boolean contains(float x, float y) {
        // x and y are relative to the element's top-left corner. With left 100 and top 40, the
        // point (10, 5) is tested at (100 + 10 - 3, 40 + 5 - 3) = (107, 42), each sum cast to int.
        return mPathRegion.contains((int) (mPositionRect.left + x - STORK_WIDTH / 2),
                (int) (mPositionRect.top + y - STORK_WIDTH / 2));
    }

    public boolean containsWithNoOffset(int x, int y) {
        // Unlike contains, x and y are already in the region's coordinates; only the 3-pixel half
        // stroke is subtracted.
        return mPathRegion.contains(x - STORK_WIDTH / 2, y - STORK_WIDTH / 2);
    }

    public ElementType getType() {
        return mType;
    }

    public Region getContainRegion() {
        // Returns the live region held by the element, not a copy.
        return mPathRegion;
    }

}
