/*
 * Draws a pane's bitmap warped over a 2x2 mesh whose corners are moved by a physics simulation,
 * giving a soft, elastic drag. One corner is pinned to follow the requested rect while constraints
 * pull the others toward the rect's size scaled by mScaleFactor; springs smooth large jumps of the
 * requested position and animate alpha. start sets up the mesh once, draw runs each frame and
 * reports whether motion continues, offset shifts everything by a drag delta, and sendCommand
 * changes scale, alpha, tint, the pinned corner and a badge overlay.
 */
package com.velnenor.movablepanes.graphics.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.velnenor.movablepanes.animation.Renderer;
import com.velnenor.movablepanes.util.MathUtil;
import com.velnenor.movablepanes.util.RectPool;
import com.velnenor.movablepanes.util.Recyclable;
import com.velnenor.movablepanes.util.SpringDynamics;
import com.velnenor.movablepanes.util.ViewSnapshot;

import java.util.ArrayList;
import java.util.List;

public class MeshRenderer implements Renderer, Recyclable {

    private final Paint mPaintBitmapMesh = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Row-major 2x2 grid: index 0 is top-left, 1 top-right, 2 bottom-left, 3 bottom-right, which
     * moveTo relies on.
     */
    private final Mesh mMesh = new Mesh(2, 2);
    /**
     * Reused each frame for the interleaved coordinates, 2 x 2 x 2 = 8 floats.
     */
    private final float[] mMeshVertexArray = new float[mMesh.getWidth() * mMesh.getHeight() * 2];

    // PhysicsBox members
    private final List<Constraint> mConstraints;
    private final PhysicsBox mPhysicsBox;

    // Spring members. The SpringDynamics interpolates the actual position somewhat nicer than just
    // trying to accurately follow the requested rect.
    private final SpringDynamics mDynamicsLeft;
    private final SpringDynamics mDynamicsTop;
    private final SpringDynamics mAlpha;

    /**
     * Scales the size the constraints pull the mesh toward; 0.8 while picked up.
     */
    private float mScaleFactor;

    private Rect mCurrentRect = new Rect();
    /**
     * Time of the previous draw, used to compute the physics step.
     */
    private long mAnimTime;
    private boolean mStarted;
    /**
     * Index of the pinned vertex, or -1 when none is pinned.
     */
    private int mClosestVertexIndex;
    private int mBadgeOffsetX;
    private int mBadgeOffsetY;
    private Bitmap mBadgeIcon;
    /**
     * Badge drawn into a transparent bitmap the size of the pane bitmap, so the same mesh can warp
     * it.
     */
    private Bitmap mBadgeOverlayBitmap;

    public MeshRenderer() {
        mAlpha = new SpringDynamics();
        mAlpha.setSpring(100, 0.75f);

        mDynamicsLeft = new SpringDynamics();
        mDynamicsTop = new SpringDynamics();
        mDynamicsLeft.setSpring(400f, 0.9f);
        mDynamicsTop.setSpring(400f, 0.9f);

        mConstraints = MeshUtils.createConstraintListForMesh(mMesh, 750);
        mPhysicsBox = new PhysicsBox(mMesh.getVertexList(), mConstraints, 15);
    }

    @Override
    public void start(final Rect fromRect, final int touchOffsetX, final int touchOffsetY, final long animationTime) {
        // Only the first call takes effect; later calls leave the running animation untouched.
        if (!mStarted) {
            mAnimTime = animationTime;
            mCurrentRect.set(fromRect);
            mScaleFactor = 1f;

            mAlpha.setMinPosition(255);
            mAlpha.setMaxPosition(255);
            mAlpha.setState(255f, 0f, SystemClock.uptimeMillis());

            mDynamicsLeft.setState(fromRect.left, 0, animationTime);
            mDynamicsTop.setState(fromRect.top, 0, animationTime);

            // Lays the vertices on the start rect's corners and sets constraint offsets to its
            // size, so the mesh starts undeformed.
            MeshUtils.setupMeshAsRect(
                    mMesh, fromRect.left, fromRect.top, fromRect.right, fromRect.bottom);
            MeshUtils.setupAbsoluteConstraintsForMeshRect(
                    mConstraints, mMesh.getWidth(), mMesh.getHeight(),
                    fromRect.width(), fromRect.height());

            // Pinning the vertex nearest the touch point makes the pane appear held where it was
            // grabbed.
            final Vertex closestVertex = MeshUtils.findClosestVertex(
                    fromRect.left + touchOffsetX, fromRect.top + touchOffsetY, mMesh.getVertexList());

            if (closestVertex != null) {
                mClosestVertexIndex = mMesh.getVertexList().indexOf(closestVertex);
                closestVertex.movable = false;
            } else {
                mClosestVertexIndex = -1;
            }
            mStarted = true;
        }
    }

    @Override
    public void sendCommand(final String command, final int intArg1, final int intArg2, final Bundle extras) {
        // A null command throws here. Pickup shrinks the target size to 80% and fades toward 192;
        // re-seeding the spring with its current position and velocity changes only its target, so
        // alpha does not jump.
        if (command.equals("COMMAND_PICKUP")) {
            mScaleFactor = 0.8f;
            mAlpha.setMinPosition(192);
            mAlpha.setMaxPosition(192);
            mAlpha.setState(mAlpha.getPosition(), mAlpha.getVelocity(), SystemClock.uptimeMillis());

        } else if (command.equals("COMMAND_DROP")) {
            mScaleFactor = 1f;
            mAlpha.setMinPosition(255);
            mAlpha.setMaxPosition(255);
            mAlpha.setState(mAlpha.getPosition(), mAlpha.getVelocity(), SystemClock.uptimeMillis());

        } else if (command.equals("delete_action_on")) {
            // Tints the mesh red while a delete action is active; delete_action_off removes the
            // tint.
            mPaintBitmapMesh.setColorFilter(new LightingColorFilter(Color.RED, Color.DKGRAY));

        } else if (command.equals("delete_action_off")) {
            mPaintBitmapMesh.setColorFilter(null);

        } else if (command.equals("set_alpha")) {
            mAlpha.setMinPosition(intArg1);
            mAlpha.setMaxPosition(intArg1);
            mAlpha.setState(mAlpha.getPosition(), mAlpha.getVelocity(), SystemClock.uptimeMillis());

        } else if (command.equals("set_scale")) {
            // intArg1 / intArg2 gives the scale, e.g. 3 and 4 give 0.75; a zero divisor falls back
            // to 1.
            if (intArg2 == 0) {
                mScaleFactor = 1f;
            } else {
                mScaleFactor = (float) intArg1 / intArg2;
            }

        } else if (command.equals("reset_closest_vertex")) {
            // Unpins the held vertex; the next moveTo pins the vertex nearest the rect center
            // instead.
            if (mClosestVertexIndex != -1) {
                mMesh.getVertexList().get(mClosestVertexIndex).movable = true;
                mClosestVertexIndex = -1;
            }

        } else if (command.equals("badge") && extras != null) {
            mBadgeIcon = (Bitmap) extras.getParcelable("badge");
            mBadgeOffsetX = intArg1;
            mBadgeOffsetY = intArg2;
            // Drops the cached overlay so the next draw rebuilds it with the new icon and offsets.
            recycle();
        }
    }

    @Override
    public void getCurrentRect(final Rect rect) {
        rect.set(mCurrentRect);
    }

    @Override
    public boolean draw(final Bitmap bitmap, final Canvas canvas, final Rect toRect, final long animationTime) {
        mAlpha.update(animationTime);

        mDynamicsLeft.setMaxPosition(toRect.left);
        mDynamicsLeft.setMinPosition(toRect.left);
        mDynamicsTop.setMaxPosition(toRect.top);
        mDynamicsTop.setMinPosition(toRect.top);

        mDynamicsLeft.update(animationTime);
        mDynamicsTop.update(animationTime);

        final int diffX = toRect.left - mCurrentRect.left;
        final int diffY = toRect.top - mCurrentRect.top;

        // Jumps over 100 pixels on either axis are followed through the springs. Stiffness is
        // max(1000 - diff, 50) with signed diff: 300 gives 700, -300 gives 1300, 950 or more gives
        // 50.
        if (diffX > 100 || diffX < -100 || diffY > 100 || diffY < -100) {
            // Requested position delta is large; adjust the springs by distance
            // and follow their position instead of jumping directly.
            mDynamicsLeft.setSpring(Math.max(1000 - diffX, 50), 0.9f);
            mDynamicsTop.setSpring(Math.max(1000 - diffY, 50), 0.9f);

            final Rect tempRect = RectPool.obtainRect();
            // Keeps toRect's size but uses the spring position as its corner.
            tempRect.set(toRect);
            tempRect.offsetTo((int) mDynamicsLeft.getPosition(), (int) mDynamicsTop.getPosition());

            moveTo(tempRect);
            RectPool.recycleRect(tempRect);

        } else {
            // Requested position is close enough to actual position.
            // Just update pos.
            moveTo(toRect);
        }

        // Elapsed seconds since the last draw, e.g. 16 ms gives 0.016; the first draw measures
        // from start.
        final float timeDelta = (animationTime - mAnimTime) / 1000f;
        // The physics step runs first, on every draw; alpha is checked only once the mesh reports
        // it has settled.
        final boolean continuing = mPhysicsBox.update(timeDelta) || !mAlpha.isAtRest(1, 0.5f);
        mAnimTime = animationTime;

        if (bitmap != null && !bitmap.isRecycled()) {
            // The alpha spring may overshoot, so the value is clamped to 0..255.
            mPaintBitmapMesh.setAlpha(MathUtil.clamp((int) mAlpha.getPosition(), 0, 255));
            // Four vertices form one cell, hence width - 1 and height - 1; getVertexArray refills
            // the shared array here.
            canvas.drawBitmapMesh(
                    bitmap, mMesh.getWidth() - 1, mMesh.getHeight() - 1, mMesh.getVertexArray(mMeshVertexArray), 0,
                    null, 0, mPaintBitmapMesh);

            if (mBadgeIcon != null) {
                // Create an overlay bitmap for badges
                if (mBadgeOverlayBitmap == null || // No bitmap yet
                        mBadgeOverlayBitmap.getWidth() != bitmap.getWidth() ||
                        mBadgeOverlayBitmap.getHeight() != bitmap.getHeight()) {

                    if (mBadgeOverlayBitmap != null) {
                        mBadgeOverlayBitmap.recycle();
                        mBadgeOverlayBitmap = null;
                    }

                    mBadgeOverlayBitmap = Bitmap.createBitmap(
                            bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    final Canvas offscreenCanvas = new Canvas(mBadgeOverlayBitmap);
                    // The badge sits mBadgeOffsetX from the right edge and mBadgeOffsetY from the
                    // top; e.g. width 200, icon 24, offset 8 gives x 168.
                    offscreenCanvas.drawBitmap(
                            mBadgeIcon,
                            mBadgeOverlayBitmap.getWidth() - (mBadgeIcon.getWidth() + mBadgeOffsetX),
                            mBadgeOffsetY, null);
                }
                // Reuses the array just filled, so the badge warps exactly like the pane.
                canvas.drawBitmapMesh(
                        mBadgeOverlayBitmap, mMesh.getWidth() - 1, mMesh.getHeight() - 1,
                        mMeshVertexArray, 0, null, 0, mPaintBitmapMesh);
            }
        }
        return continuing;
    }

    @Override
    public boolean draw(final View pane, final Canvas canvas, final Rect toRect, final long animationTime) {
        final Bitmap bitmap = ViewSnapshot.getSnapshot(pane);
        return draw(bitmap, canvas, toRect, animationTime);
    }

    @Override
    public void offset(final int dx, final int dy, final long time) {
        // Shifts vertices, current rect and spring positions by the same delta, keeping
        // velocities, so the next draw sees no false jump.
        final ArrayList<Vertex> vertexList = mMesh.getVertexList();
        final int vertexListSize = vertexList.size();
        for (int i = 0; i < vertexListSize; i++) {
            final Vertex vertex = vertexList.get(i);
            vertex.x += dx;
            vertex.y += dy;
        }
        mCurrentRect.offset(dx, dy);
        mDynamicsLeft.setState(mDynamicsLeft.getPosition() + dx, mDynamicsLeft.getVelocity(), time);
        mDynamicsTop.setState(mDynamicsTop.getPosition() + dy, mDynamicsTop.getVelocity(), time);
    }

    private void moveTo(final Rect rect) {
        if (mClosestVertexIndex == -1) {
            // No pinned vertex yet. Pin the vertex closest to the rect center.
            final Vertex closestVertex =
                    MeshUtils.findClosestVertex(rect.exactCenterX(), rect.exactCenterY(), mMesh.getVertexList());
            mClosestVertexIndex = mMesh.getVertexList().indexOf(closestVertex);
            mMesh.getVertexList().get(mClosestVertexIndex).movable = false;
        }
        final Vertex closestVertex = mMesh.getVertexList().get(mClosestVertexIndex);
        // Puts the pinned vertex on its matching rect corner; any other index leaves it where it
        // is.
        switch (mClosestVertexIndex) {
            case 0:
                closestVertex.x = rect.left;
                closestVertex.y = rect.top;
                break;
            case 1:
                closestVertex.x = rect.right;
                closestVertex.y = rect.top;
                break;
            case 2:
                closestVertex.x = rect.left;
                closestVertex.y = rect.bottom;
                break;
            case 3:
                closestVertex.x = rect.right;
                closestVertex.y = rect.bottom;
                break;
            default:
                break;
        }

        // On a size change a pinned right or bottom vertex is pulled back by old minus new size;
        // e.g. width 100 to 80 puts x at rect.right - 20.
        if (rect.width() != mCurrentRect.width() || rect.height() != mCurrentRect.height()) {
            final int diffX = mCurrentRect.width() - rect.width();
            final int diffY = mCurrentRect.height() - rect.height();

            // Bit 0 of the index marks a right-side vertex, bit 1 a bottom-side vertex.
            if ((mClosestVertexIndex & 1) != 0) {
                closestVertex.x -= diffX;
            }
            if ((mClosestVertexIndex & 2) != 0) {
                closestVertex.y -= diffY;
            }
        }

        // Constraint offsets become the scaled rect size, e.g. 200x100 at 0.8 gives 160x80, which
        // the physics pulls the free corners toward.
        MeshUtils.setupAbsoluteConstraintsForMeshRect(
                mConstraints, mMesh.getWidth(), mMesh.getHeight(),
                rect.width() * mScaleFactor, rect.height() * mScaleFactor);

        // The next draw measures its jump against this rect.
        mCurrentRect.set(rect);
    }

    @Override
    public void recycle() {
        // Only frees the badge overlay; nothing is returned to a pool, and a later draw with a
        // badge builds a new overlay.
        if (mBadgeOverlayBitmap != null) {
            mBadgeOverlayBitmap.recycle();
            mBadgeOverlayBitmap = null;
        }
    }
}
