package com.velnenor.styleeditor.collage.free.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Abstract class representing the different layers of the free collage view.
 * A layer can be thought of as an element in the collage.
 */
public abstract class Layer {

    /**
     * Listener class for getting notification when a layer has been updated.
     *
     * {@hide}
     */
    public interface LayerListener {
        /**
         * Updated the layer
         */
        void onLayerUpdated();
    }

    private static final String TAG = Layer.class.getSimpleName();
    private static final boolean DEBUG = false;

    // Percentage of pixels that need to be opaque to
    // be selected by the user.
    private static final float OPACITY_PERCENTAGE_MIN = 0.05f;
    // Radius of user converged touch point in pixels
    private static final float TOUCH_RADIUS_PIXELS = 20.0f;
    // The maximum radius in pixels representing the touch area
    // of the user, in the scaled image.
    private static final float SCALED_TOUCH_RADIUS_MAX_LIMIT = 90.0f;
    // The minimum radius in pixels representing the touch area
    // of the user, in the scaled image.
    private static final float SCALED_TOUCH_RADIUS_MIN_LIMIT = 1.0f;

    private final int mLayerId;

    protected final int mFreeCollageWidth;
    protected final int mFreeCollageHeight;

    protected Bitmap mBitmap;

    protected float mX;
    protected float mY;

    protected int mWidth;
    protected int mHeight;

    private float mRotation;
    private float mScaleFactor = 1.0f;

    private final Matrix mMatrix = new Matrix();

    protected boolean mIsDirty;

    protected final Rect mBounds = new Rect();

    protected boolean mForAddNew = false;

    /**
     * Default constructor
     *
     * @param id The unique id of the layer
     * @param freeCollageWidth The total width of the free collage
     * @param freeCollageHeight The total height of the free collage
     */
    public Layer(int id, int freeCollageWidth, int freeCollageHeight) {
        mLayerId = id;
        mFreeCollageWidth = freeCollageWidth;
        mFreeCollageHeight = freeCollageHeight;
    }

    /**
     * Architectural constructor creating a layer consisting of one bitmap.
     *
     * @param bitmap The bitmap layer
     * @param x Initial x position of the bitmap
     * @param y Initial y position of the bitmap
     * @param rotation The initial rotation of the bitmap
     * @param scaleFactor The initial scaling factor of the bitmap
     * @param id The unique id of the layer
     * @param freeCollageWidth The total width of the free collage
     * @param freeCollageHeight The total height of the free collage
     */
    public Layer(Bitmap bitmap, float x, float y, float rotation, float scaleFactor,
                 int id, int freeCollageWidth, int freeCollageHeight) {
        mLayerId = id;
        mFreeCollageWidth = freeCollageWidth;
        mFreeCollageHeight = freeCollageHeight;
        // A null bitmap is ignored by setBitmap, which leaves mBitmap null, the size 0 and the
        // matrix at identity. draw() then skips the layer and converges() returns false.
        setBitmap(bitmap, x, y, rotation, scaleFactor);
    }

    /**
     * Architectural constructor creating a layer consisting of one bitmap.
     *
     * @param width Width of the layer
     * @param height Height of the layer
     * @param id The unique id of the layer
     * @param freeCollageWidth The total width of the free collage
     * @param freeCollageHeight The total height of the free collage
     */
    public Layer(int width, int height, int id, int freeCollageWidth, int freeCollageHeight) {
        // Creates an ARGB_8888 bitmap, whose alpha channel is what converges() inspects. It is
        // placed at the origin with no rotation and scale 1.
        this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888),
                    0.0f, 0.0f, 0.0f, 1.0f, id, freeCollageWidth, freeCollageHeight);
    }

    /**
     * Draws the layer on the canvas
     *
     * @param canvas The canvas on which the layer should be drawn
     */
    public void draw(Canvas canvas, Paint paint) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, paint);
        }
    }

    /**
     * Draws the selector for the bitmap
     *
     * @param canvas The canvas on which the layer should be drawn
     */
    public void drawSelector(Canvas canvas) {
        // Do nothing per default
    }

    /**
     * Returns if the layer is selectable
     *
     * @return true if selectable
     */
    public abstract boolean isSelectable();

    /**
     * Function forwoarding the screen touch.
     *
     * @param motionEvent The screen touch event.
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returns the bitmap
     *
     * @return the layer bitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Gets the X (left) position of the layer
     *
     * @return the x position
     */
    public float getX() {
        return mX;
    }

    /**
     * Gets the Y (top) position of the layer
     *
     * @return the y position
     */
    public float getY() {
        return mY;
    }

    /**
     * Get the width of this layer.
     *
     * @return The width of the layer.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get the height of this layer.
     *
     * @return The height of the layer.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Gets the rotation angle for the layer
     *
     * @return the rotation angle
     */
    public float getRotationAngle() {
        return mRotation;
    }

    /**
     * Sets the rotation angle for this layer.
     *
     * @param rotationAngle The rotation angle in degrees
     */
    public void setRotationAngle(float rotationAngle) {
        // The matrix is rebuilt at once, but the dirty flag is not set. In this class only move()
        // and resetBitmap() set it.
        mRotation = rotationAngle;
        updateMatrix();
    }

    /**
     * Sets the scale factor for this layer.
     *
     * @param scaleFactor The scale factor
     */
    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
        updateMatrix();
    }

    /**
     * Returns the currently scale factor for this layer.
     *
     * @return the scale factor
     */
    public float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Sets the position for this layer
     *
     * @param x The x position
     * @param y The y position
     */
    public void setPosition(float x, float y) {
        this.mX = x;
        this.mY = y;
        updateMatrix();
    }

    /**
     * Get the current id for this layer.
     *
     * @return The id of the layer.
     */
    public int getId() {
        return mLayerId;
    }


    /**
     * Checks if this layer holds opaque pixel data close to the touch area, given by
     * touch point and the orientation of the layer.
     *
     * @param touchX The top left x position in pixels to check touch
     * @param touchY The top left y position in pixels to check touch
     * @return true if it is possible that this layer is selected by the user's touch, false otherwise.
     */
    public boolean converges(float touchX, float touchY) {

        if (mBitmap == null) {
            return false;
        }

        // Move coordinate system to the center of the layer bitmap
        float xCenter = mX + (mWidth / 2.0f);
        float yCenter = mY + (mHeight / 2.0f);
        // Touch offset from the layer center, in collage pixels. Position, width and height are
        // unscaled, so this center is also the pivot that updateMatrix() uses.
        float[] vector = { touchX - xCenter, touchY - yCenter };

        // Rotate the touch point using specified rotation angle to account for layer orientation.
        Matrix m = new Matrix();
        // mapVectors ignores translation, so only the rotation acts. Rotating by the negated angle
        // undoes the layer's rotation.
        m.setRotate(-mRotation, xCenter, yCenter);
        m.mapVectors(vector);

        // Dividing by the scale factor undoes the scaling about the center. With scale 2, a touch
        // 40 px right of the center lands 20 px right of it in bitmap space. mScaleFactor must not
        // be 0.
        float xRotSc = vector[0] * (1/mScaleFactor) + xCenter;
        float yRotSc = vector[1] * (1/mScaleFactor) + yCenter;

        // The touch radius is also expressed in bitmap pixels. Scale 1 gives 20. Scale 0.2 gives
        // 100, clamped to 90. Scale 40 gives 0.5, raised to 1.
        float touchRadiusSc = TOUCH_RADIUS_PIXELS * (1/mScaleFactor);
        // Limit the maximum touch radius area
        touchRadiusSc = Math.min(touchRadiusSc, SCALED_TOUCH_RADIUS_MAX_LIMIT);
        // Limit the minimum touch radius area
        touchRadiusSc = Math.max(touchRadiusSc, SCALED_TOUCH_RADIUS_MIN_LIMIT);

        // Check if touch point intersects the layer bounds.
        if ((xRotSc + touchRadiusSc < xCenter - (mWidth / 2.0f) ||
                    xRotSc - touchRadiusSc > xCenter + (mWidth / 2.0f) ||
                    yRotSc + touchRadiusSc < yCenter - (mHeight / 2.0f) ||
                    yRotSc - touchRadiusSc > yCenter + (mHeight / 2.0f))) {
            // The square around the touch point misses the unrotated layer rectangle, whose left
            // edge equals mX, so no pixel can be hit.
            return false;
        }

        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();

        // Get relative position from top left of layer
        int iBitmap = (int)(xRotSc - mX);
        // The int cast truncates toward zero, so -0.5 and 0.5 both become 0.
        int jBitmap = (int)(yRotSc - mY);

        // Check if the touch area holds any opaque pixels,
        // which when can be regarded as selected by the user setting the touch point.
        int opaquePixelsCount = 0;
        int totalPixelsCount = 0;
        int touchRadiusScaledInt = (int) touchRadiusSc;
        // Samples a diamond of points within Manhattan distance r of the touch: 2r² + 2r + 1
        // points, which is 841 for r = 20.
        for (int i = -touchRadiusScaledInt; i <= touchRadiusScaledInt ; i++) {
            int jMax = touchRadiusScaledInt - Math.abs(i);
            for (int j = -jMax; j <= jMax ; j++) {

                int iCurr = iBitmap + i;
                int jCurr = jBitmap + j;
                // Points outside the bitmap are counted but can never be opaque, so a touch near
                // an edge needs a denser opaque area.
                totalPixelsCount++;

                // Boundaries check
                if (iCurr < 0 || iCurr >= bitmapWidth) {
                    continue;
                }
                if (jCurr < 0 || jCurr >= bitmapHeight) {
                    continue;
                }

                // Count the pixel if it is not fully transparent
                if (Color.alpha(mBitmap.getPixel(iCurr, jCurr)) != 0) {
                    opaquePixelsCount++;
                }
            }
        }
        if (totalPixelsCount > 0) {
            // At least 5% of the sampled points must be non-transparent. With 841 points that
            // means 43 or more.
            if (((float) opaquePixelsCount / (float) totalPixelsCount) < OPACITY_PERCENTAGE_MIN) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the layer to move with a specified delta, if kept within bounds.
     *
     * @param dx The delta value in px to move the layer
     * @param dy The delta value in px to move the layer
     */
    public void move(float dx, float dy) {

        // Only the center is clamped to the collage, so up to half the layer can lie outside it.
        // Width and height here are unscaled.
        float xCenter = mX+(mWidth/2.0f);
        float yCenter = mY+(mHeight/2.0f);

        // Restrict bitmap movement to bounds
        if (xCenter + dx < 0.0f) {
            dx = -xCenter;
        } else if (xCenter + dx > mFreeCollageWidth) {
            dx = mFreeCollageWidth - xCenter;
        }
        if (yCenter + dy < 0.0f) {
            dy = -yCenter;
        } else if (yCenter + dy > mFreeCollageHeight) {
            dy = mFreeCollageHeight - yCenter;
        }

        mX += dx;
        mY += dy;
        mIsDirty = true;

        updateMatrix();
    }

    /**
     * Returns if the layer is empty or not
     *
     * @return true if empty
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Indicates if there has been changes made on the layer.
     *
     * @return true if the is changed
     */
    public boolean isDirty() {
        return mIsDirty;
    }

    /**
     * Resets the dirty flag
     */
    public void resetDirty() {
        mIsDirty = false;
    }

    /**
     * Updates the matrix which is used when drawing
     */
    protected void updateMatrix() {
        // Translate first so the rotation and scale pivot, the layer center, is in collage
        // coordinates. Rotation and uniform scaling share that pivot, so their order doesn't
        // matter. converges() undoes both about the same point.
        mMatrix.setTranslate(mX, mY);
        mMatrix.postRotate(mRotation, mX+mWidth/2.0f, mY+mHeight/2.0f);
        mMatrix.postScale(mScaleFactor, mScaleFactor, mX+mWidth/2.0f, mY+mHeight/2.0f);
    }

    /**
     * Get the current bounds for this layer.
     *
     * @return The bounds of the layer.
     */
    public Rect getBounds() {
        // Returns the live field, not a copy, so changes by the caller change this layer's bounds.
        return mBounds;
    }

    /**
     * Shrink the layers
     */
    public void shrink() {
        // Do nothing
    }

    /**
     * Expand the layers.
     */
    public void expand() {
        // Do nothing
    }

    /**
     * Update the rect
     *
     * @param bounds The bounds to update.
     */
    public void updateBounds(Rect bounds) {
        // Do nothing
    }

    /**
     * Get the matrix for this layer.
     *
     * @return The matrix representing this layer.
     */
    public Matrix getMatrix() {
        // Returns the live matrix. Any change made through it is overwritten at the next
        // updateMatrix().
        return mMatrix;
    }

    /**
     * Set bitmap
     *
     * @param bitmap The bitmap which will replace this layer's current bitmap
     */
    public void resetBitmap(Bitmap bitmap, float x, float y, float rotation, float scaleFactor) {
        // The dirty and add-new flags change even when bitmap is null and setBitmap keeps the old
        // one.
        mIsDirty = true;
        mForAddNew = false;
        setBitmap(bitmap, x, y, rotation, scaleFactor);
    }

    /**
     * Set bitmap attributes
     *
     * @param bitmap The bitmap which will replace this layer's current bitmap
     * @param x Initial x position of the bitmap
     * @param y Initial y position of the bitmap
     * @param rotation The initial rotation of the bitmap
     * @param scaleFactor The initial scaling factor of the bitmap
     */
    private void setBitmap(Bitmap bitmap, float x, float y, float rotation, float scaleFactor) {
        // All fields are assigned together so size, position and matrix always describe the same
        // bitmap. A null bitmap changes nothing.
        if (bitmap != null) {
            mBitmap = bitmap;
            mHeight = mBitmap.getHeight();
            mWidth = mBitmap.getWidth();
            mX = x;
            mY = y;
            mRotation = rotation;
            mScaleFactor = scaleFactor;
            updateMatrix();
        }
    }

    public boolean getForNew() {
        return mForAddNew;
    }
}
