/*
 * Holds a width-by-height grid of vertices in row-major order, so column x, row y sits at index y
 * * width + x. Callers move vertices directly through getVertexList, read them back as an
 * interleaved x, y float array for drawing, and measure their extent with getBoundingRect.
 */
package com.velnenor.movablepanes.graphics.mesh;

import android.graphics.RectF;

import java.util.ArrayList;

public class Mesh implements VertexObject {

    private final int mWidth;
    private final int mHeight;

    private final ArrayList<Vertex> mVertexList;

    public Mesh(final int width, final int height) {
        mWidth = width;
        mHeight = height;

        mVertexList = new ArrayList<Vertex>(mWidth * mHeight);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mVertexList.add(new Vertex());
            }
        }
    }

    public float[] getVertexArray(final float[] array) {
        // The caller supplies the buffer so it can be reused each frame; it needs two floats per
        // vertex, e.g. 8 for a 2x2 mesh.
        if (array.length < mWidth * mHeight * 2) {
            throw new IllegalArgumentException("Output array too small.");
        }
        int index = 0;
        for (Vertex vertex : mVertexList) {
            array[index++] = vertex.x;
            array[index++] = vertex.y;
        }
        return array;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public ArrayList<Vertex> getVertexList() {
        return mVertexList;
    }

    /**
     * Returns the bounding-box of this Mesh.
     *
     * @return The bounding-box of this Mesh
     */
    public RectF getBoundingRect() {
        // Starts inverted so the first vertex sets every edge; with no vertices the inverted rect
        // is returned as is.
        final RectF rect = new RectF(
                Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (Vertex vertex : mVertexList) {
            if (vertex.x < rect.left) {
                rect.left = vertex.x;
            }
            if (vertex.x > rect.right) {
                rect.right = vertex.x;
            }
            if (vertex.y < rect.top) {
                rect.top = vertex.y;
            }
            if (vertex.y > rect.bottom) {
                rect.bottom = vertex.y;
            }
        }
        return rect;
    }
}
