/*
 * Draws a pane's bitmap at its natural size at a position that follows the target rect's top-left
 * corner through two spring simulations, one per axis, so moves settle rather than jump. start
 * seeds both springs at the start rect, each draw retargets them to toRect and advances them, and
 * the returned flag stays true while either axis is still moving. Instances are pooled through
 * obtain and recycle.
 */
package com.velnenor.movablepanes.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.velnenor.movablepanes.util.RectPool;
import com.velnenor.movablepanes.util.Recyclable;
import com.velnenor.movablepanes.util.SpringDynamics;
import com.velnenor.movablepanes.util.ViewSnapshot;

import java.util.LinkedList;

public class SpringMoveRenderer implements Renderer, Recyclable {

    private final SpringDynamics mDynamicsLeft;
    private final SpringDynamics mDynamicsTop;
    private Rect mStartRect;
    private boolean mStopped;

    private static final LinkedList<SpringMoveRenderer> mRecycleStack = new LinkedList<SpringMoveRenderer>();

    private SpringMoveRenderer() {
        // Holds the pane's size; getCurrentRect combines it with the spring positions.
        mStartRect = RectPool.obtainRect();

        mDynamicsLeft = new SpringDynamics();
        mDynamicsTop = new SpringDynamics();
        // Both axes use the same friction and spring settings so horizontal and vertical motion
        // match.
        mDynamicsLeft.setFriction(2f);
        mDynamicsLeft.setSpring(100f, 0.9f);
        mDynamicsTop.setFriction(2f);
        mDynamicsTop.setSpring(100f, 0.9f);
    }

    public static SpringMoveRenderer obtain() {
        if (!mRecycleStack.isEmpty()) {
            return mRecycleStack.removeLast();
        }
        return new SpringMoveRenderer();
    }

    @Override
    public void recycle() {
        mRecycleStack.addLast(this);
    }

    @Override
    public boolean draw(Bitmap bitmap, Canvas canvas, Rect toRect, long animationTime) {
        // Equal min and max make the requested corner each spring's rest point, so update pulls
        // the position toward it.
        mDynamicsLeft.setMaxPosition(toRect.left);
        mDynamicsLeft.setMinPosition(toRect.left);
        mDynamicsTop.setMaxPosition(toRect.top);
        mDynamicsTop.setMinPosition(toRect.top);
        // When stopped, the springs jump to the target with zero velocity instead of animating.
        if (mStopped) {
            mDynamicsLeft.setState(toRect.left, 0, animationTime);
            mDynamicsTop.setState(toRect.top, 0, animationTime);
        } else {
            mDynamicsLeft.update(animationTime);
            mDynamicsTop.update(animationTime);
        }

        // Positions are truncated to whole pixels for drawing.
        final int left = (int) mDynamicsLeft.getPosition();
        final int top = (int) mDynamicsTop.getPosition();

        drawView(bitmap, canvas, top, left);

        // True until both axes are at rest within the given thresholds, telling the caller to keep
        // drawing frames.
        return !mDynamicsLeft.isAtRest(2, 2) || !mDynamicsTop.isAtRest(2, 2);
    }

    @Override
    public boolean draw(View pane, Canvas canvas, Rect rect, long time) {
        final Bitmap bitmap = ViewSnapshot.getSnapshot(pane);
        return draw(bitmap, canvas, rect, time);
    }

    private void drawView(Bitmap bitmap, Canvas canvas, int top, int left) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // No scaling: the bitmap keeps its pixel size with its top-left at the spring
            // position.
            canvas.drawBitmap(bitmap, left, top, null);
        }
    }

    @Override
    public void start(final Rect fromRect, final int touchOffsetX, final int touchOffsetY, final long animationTime) {
        mStartRect.set(fromRect);

        mDynamicsLeft.setState(mStartRect.left, 0, animationTime);
        mDynamicsTop.setState(mStartRect.top, 0, animationTime);

        mStopped = false;
    }

    @Override
    public void getCurrentRect(Rect rect) {
        rect.set(mStartRect);
        rect.offsetTo((int) mDynamicsLeft.getPosition(), (int) mDynamicsTop.getPosition());
    }

    @Override
    public void offset(final int dx, final int dy, final long time) {
        float leftPos = mDynamicsLeft.getPosition();
        float topPos = mDynamicsTop.getPosition();
        // Shifting positions while keeping velocities moves the pane with a drag without losing
        // spring momentum.
        mDynamicsLeft.setState(leftPos + dx, mDynamicsLeft.getVelocity(), time);
        mDynamicsTop.setState(topPos + dy, mDynamicsTop.getVelocity(), time);
    }

    @Override
    public void sendCommand(String command, int intArg1, int intArg2, Bundle extras) {
        // No commands accepted
    }
}
