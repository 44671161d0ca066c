package com.velnenor.movablepanes.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

/**
 * Draws a pane, or the bitmap standing for it, at a rect that may change from frame to frame,
 * animating its way there.
 */
public interface Renderer {

    /**
     * Draws the bitmap for the given animation time.
     *
     * @param bitmap The bitmap to draw, may be null.
     * @param canvas The canvas to draw on.
     * @param toRect Where the pane should end up.
     * @param animationTime The current time, in the uptime base.
     * @return True while the animation needs more frames.
     */
    boolean draw(Bitmap bitmap, Canvas canvas, Rect toRect, long animationTime);

    /**
     * Draws a snapshot of the view, see {@link #draw(Bitmap, Canvas, Rect, long)}.
     */
    boolean draw(View view, Canvas canvas, Rect toRect, long animationTime);

    /**
     * Starts the animation from a rect.
     *
     * @param startRect The rect the pane starts in.
     * @param touchOffsetX X offset of the touch point from the rect's left edge.
     * @param touchOffsetY Y offset of the touch point from the rect's top edge.
     * @param animationTime The start time.
     */
    void start(Rect startRect, int touchOffsetX, int touchOffsetY, long animationTime);

    /**
     * Copies the rect the pane is drawn in now.
     */
    void getCurrentRect(Rect rect);

    /**
     * Moves the current position, e.g. when the coordinate system under it changes.
     */
    void offset(int dx, int dy, long animationTime);

    /**
     * Sends a command that some renderers understand, others ignore it.
     */
    void sendCommand(String command, int intArg1, int intArg2, Bundle extras);
}
