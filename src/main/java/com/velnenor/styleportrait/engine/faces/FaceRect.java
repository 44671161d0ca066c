/*
 * Mutable face rectangle holding pixel edges, an index and a roll value, as returned by the native
 * detection methods and read by the engines. Width and height are computed from the edges, not
 * stored.
 */
package com.velnenor.styleportrait.engine.faces;

public class FaceRect {

    public int left;

    public int top;

    public int right;

    public int bottom;

    public int index;

    public int roll;

    public FaceRect() {
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("left=").append(left).append(", ");
        buffer.append("top=").append(top).append(", ");
        buffer.append("right=").append(right).append(", ");
        buffer.append("bottom=").append(bottom);
        return buffer.toString();
    }

    public FaceRect(FaceRect face) {
        this.left = face.left;
        this.top = face.top;
        this.right = face.right;
        this.bottom = face.bottom;
        this.index = face.index;
        this.roll = face.roll;
    }

    /**
     * No check is made, so right less than left gives a negative width; zero is what DefocusEngine
     * treats as no face.
     */
    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    /**
     * Compares only the four edges and ignores index and roll; null yields false.
     */
    public boolean same(FaceRect rect1) {
        if (rect1 == null) {
            return false;
        }
        return left == rect1.left && right == rect1.right && top == rect1.top
                && bottom == rect1.bottom;
    }
}
