/*
 * Lays a drag-and-drop layer over its children. transferView takes over a view picked up by a
 * TransferSource; from then on this layout intercepts every touch, moves a MeshRenderer-drawn copy
 * with the finger and, through doHinting, asks tagged child TransferTargets whether they would
 * accept it. On release the accepting target's drop is called, or dropFinished(false) when none
 * accepts; dropFinished then informs the source and the TransferListener and resets the
 * per-transfer fields. dispatchDraw paints the dragged item on top of the children and, after a
 * cancel, the source's return animation until it ends. Focus requests can be routed through an
 * optional FocusHandler.
 */
package com.velnenor.movablepanes.transfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.velnenor.movablepanes.animation.Renderer;
import com.velnenor.movablepanes.graphics.mesh.MeshRenderer;
import com.velnenor.movablepanes.util.RectPool;
import com.velnenor.movablepanes.util.ViewTag;
import com.velnenor.styleeditor.collage.grid.model.PaneData;

import java.lang.ref.WeakReference;

public class TransferView extends RelativeLayout implements TransferHandler, TransferTarget.DropListener {

    private static final boolean DEBUG_DRAW = false;

    /**
     * Key under which children store a WeakReference to their TransferTarget; hintTransferTarget
     * only treats a child as a target when this tag holds such a reference.
     */
    public static final int TRANSFER_TARGET_TAG = ViewTag.createNextTag();

    public static interface FocusHandler {
        boolean onUnhandledMove(View focused, int direction);
        boolean onRequestFocusInDescendants(int direction,
                                            Rect previouslyFocusedRect);
    }

    /**
     * Created anew in each transferView; it gives the dragged item's current rect and draws it.
     */
    private Renderer mRenderer;
    private TransferSource mTransferSource;
    private Object mData;
    /**
     * True from transferView until the finger lifts; while it is false but mView is still set, a
     * drop is pending and touches are swallowed.
     */
    private boolean mTouchingView;
    /**
     * Last touch position in this view's coordinates, recorded by onInterceptTouchEvent before a
     * transfer so transferView knows where the finger grabbed.
     */
    private int mTouchX;
    private int mTouchY;
    /**
     * Distance from the grabbed view's left/top edge to the finger, kept fixed so the item stays
     * under the same point of the finger while dragging.
     */
    private int mTouchXOffset;
    private int mTouchYOffset;
    /**
     * Set by transferView and cleared by dropFinished; isInTransferMode and the touch and draw
     * paths use it as the transfer-mode flag.
     */
    private View mView;
    private TransferTarget mPreviousHintTarget;
    /**
     * Where the dragged item is drawn; obtained once from the pool in the constructor and reused
     * across transfers.
     */
    private Rect mTargetRect;
    /**
     * After a cancel, the view, renderer and rect of the source's return animation, cleared by
     * dispatchDraw once it stops animating.
     */
    private View mDeleteView;
    private Renderer mDeleteRenderer;
    private Rect mDeleteRect;
    private TransferListener mTransferListener;
    private boolean mResetFocusability;
    private FocusHandler mFocusHandler;

    public TransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        mTargetRect = RectPool.obtainRect();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // When enabled, each focus request restores FOCUS_AFTER_DESCENDANTS, undoing any
        // focusability set elsewhere in between.
        if (mResetFocusability) {
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }

        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setResetFocusability(boolean enabled) {
        mResetFocusability = enabled;
    }

    /*
     * If we're in transfer mode, handle touch events in this RelativeLayout,
     * otherwise leave them unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mView != null) {
            // Finger already lifted but the target has not yet called dropFinished: consume events
            // without moving anything.
            if (!mTouchingView) {
                return true;
            }

            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (action == MotionEvent.ACTION_MOVE) {
                // Moves the rect so its corner stays at the grab offset from the finger: with left
                // 100, offset 20 and x 150, it shifts by 30 to left 130.
                mTargetRect.offset(x - (mTargetRect.left + mTouchXOffset),
                        y - (mTargetRect.top + mTouchYOffset));
                doHinting(x, y);
            }

            if (action == MotionEvent.ACTION_UP) {
                // Uses the position stored by the previous event, since mTouchX and mTouchY are
                // only updated further down.
                TransferTarget target = doHinting(mTouchX, mTouchY);
                if (target != null) {
                    // Found a target, drop the view on it.
                    target.drop(mData, mView, mRenderer, this);
                } else {
                    // No target, cancel drag
                    dropFinished(false);
                }
                // Cleared after drop, so an asynchronous drop keeps mView set and touches
                // swallowed until dropFinished clears it.
                mTouchingView = false;
            }

            invalidate();
            mTouchX = x;
            mTouchY = y;
            return true;
        }
        // Outside a transfer, touches fall through to normal handling.
        return false;
    }

    /**
     * Call hintTransferTarget, and then cancelHint on the previous target
     * if the target has changed.
     * @return The transfer target (if any) for this hinting.
     */
    private TransferTarget doHinting(int x, int y) {
        // Find out where the view would be based on the current renderer
        TransferTarget target;
        // Syncs mView's layout position with the renderer's current rect, so the hit tests in
        // hintTransferTarget follow the animated position rather than the original one.
        Rect rect = RectPool.obtainRect();
        mRenderer.getCurrentRect(rect);
        updateViewPosition(rect.left, rect.top);
        RectPool.recycleRect(rect);
        target = hintTransferTarget(this, x, y);
        // Only the target losing the hint gets cancelHint; a target hinted again on consecutive
        // moves keeps its hint.
        if (mPreviousHintTarget != null && target != mPreviousHintTarget) {
            mPreviousHintTarget.cancelHint(mRenderer);
        }
        mPreviousHintTarget = target;
        return target;
    }

    /**
     * Shifts mView by deltas so its left/top equal the given values without a layout pass.
     */
    private void updateViewPosition(int newLeft, int newTop) {
        int oldLeft = mView.getLeft();
        int oldTop = mView.getTop();
        mView.offsetLeftAndRight(newLeft - oldLeft);
        mView.offsetTopAndBottom(newTop - oldTop);
    }

    /**
     * Hint transfer targets that a view is going to be dropped there.
     * Searches recursively through child views for implementors of TransferTarget.
     * @param root The starting point for the search for transfer targets
     * @param x X-coordinate for the hint (in this view's coordinates)
     * @param y Y-coordinate for the hint (in this view's coordinates)
     */
    private TransferTarget hintTransferTarget(ViewGroup root, int x, int y) {
        TransferTarget target = null;
        Object o;
        Rect childHitRect = RectPool.obtainRect();
        Rect viewHitRect = RectPool.obtainRect();
        // Depth-first in child order; the first child that accepts the hint ends the search, both
        // here and in the recursive calls.
        for (int i = 0; i < root.getChildCount() && target == null; i++) {
            View child = root.getChildAt(i);
            o = child.getTag(TRANSFER_TARGET_TAG);
            // Overlap is tested between the dragged view's bounds and the child, not the touch
            // point, so a target is hinted as soon as the item reaches it.
            child.getHitRect(childHitRect);
            mView.getHitRect(viewHitRect);
            if (child.getVisibility() == View.VISIBLE && Rect.intersects(childHitRect, viewHitRect)) {
                int viewOffsetLeft = child.getLeft();
                int viewOffsetTop = child.getTop();
                // Shifts mView into the child's coordinate space so the target, or the recursion,
                // sees it in local coordinates matching the translated x and y; undone after the
                // check.
                mView.offsetLeftAndRight(-viewOffsetLeft);
                mView.offsetTopAndBottom(-viewOffsetTop);
                // A tagged child is asked directly and never searched into; only untagged
                // ViewGroups are recursed.
                if (o != null && o instanceof WeakReference<?>) {
                    // Ask the transfer target whether we have a hint
                    Object o2 = ((WeakReference<?>) o).get();
                    if (o2 != null && o2 instanceof TransferTarget) {
                        if (((TransferTarget) o2).hint(mData, mView, x - viewOffsetLeft, y - viewOffsetTop, mRenderer)) {
                            target = (TransferTarget) o2;
                        }
                    }
                } else if (child instanceof ViewGroup) {
                    target = hintTransferTarget((ViewGroup) child,
                            x - viewOffsetLeft,
                            y - viewOffsetTop);
                }
                mView.offsetLeftAndRight(viewOffsetLeft);
                mView.offsetTopAndBottom(viewOffsetTop);
            }
        }
        RectPool.recycleRect(viewHitRect);
        RectPool.recycleRect(childHitRect);
        return target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (mView != null) {
            // During a transfer every event is taken from the children and handled here, including
            // the one that triggered interception.
            onTouchEvent(ev);
            intercept = true;
        } else {
            // Otherwise just remembers where the finger is, so a later transferView call from a
            // child's handler can compute the grab offset.
            mTouchX = (int) ev.getX();
            mTouchY = (int) ev.getY();
        }
        return intercept;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mView != null) {
            boolean animating = true;
            // Draws from the PaneData bitmap when there is one, else from the view itself; mData
            // is cast to PaneData here.
            if (((PaneData) mData).getBitmap() != null) {
                animating = mRenderer.draw(((PaneData) mData).getBitmap(), canvas, mTargetRect, SystemClock.uptimeMillis());
            } else {
                animating = mRenderer.draw(mView, canvas, mTargetRect, SystemClock.uptimeMillis());
            }

            // Keeps redrawing each frame while the renderer reports it is still animating.
            if (animating) {
                invalidate();
            }
        }

        if (mDeleteRenderer != null) {
            boolean animating = false;
            animating = mDeleteRenderer.draw(mDeleteView, canvas, mDeleteRect, SystemClock.uptimeMillis());
            if (animating) {
                invalidate();
            } else {
                mDeleteRenderer = null;
                mDeleteRect = null;
                mDeleteView = null;
                invalidate();
            }
        }
    }

    /**
     * Adds up the left/top of originatingView and each ancestor up to this layout, then shifts
     * view by that sum, so a view positioned relative to originatingView lands at the same place
     * in this layout's coordinates; if this layout is not an ancestor, the walk stops where a
     * parent is not a ViewGroup.
     */
    private void offsetView(View view, View originatingView) {
        int offsetLeft = 0;
        int offsetTop = 0;
        while (originatingView != null && originatingView != this) {
            offsetLeft += originatingView.getLeft();
            offsetTop += originatingView.getTop();
            ViewParent parent = originatingView.getParent();
            if (parent instanceof ViewGroup) {
                originatingView = (ViewGroup) parent;
            } else {
                originatingView = null;
            }
        }
        view.offsetLeftAndRight(offsetLeft);
        view.offsetTopAndBottom(offsetTop);
    }

    // Documented in TransferHandler.
    @Override
    public Renderer transferView(TransferSource source, Object data, View view, View originatingView) {
        mTransferSource = source;
        mData = data;
        mView = view;
        mTouchingView = true;
        // Must come before getHitRect below so the rect and grab offsets are in this layout's
        // coordinates.
        offsetView(view, originatingView);
        mRenderer = new MeshRenderer();
        Rect rect = RectPool.obtainRect();
        view.getHitRect(rect);
        // Uses the touch position recorded by onInterceptTouchEvent, so this relies on being
        // called while the grabbing touch is in progress.
        mTouchXOffset = mTouchX - rect.left;
        mTouchYOffset = mTouchY - rect.top;
        mRenderer.start(rect,
                mTouchXOffset,
                mTouchYOffset,
                SystemClock.uptimeMillis());
        mTargetRect.set(rect);
        RectPool.recycleRect(rect);
        if (mTransferListener != null) {
            mTransferListener.onTransferStart(mData);
        }
        mRenderer.sendCommand("COMMAND_PICKUP", 0, 0, null);
        // Hints immediately so a target under the item reacts before the first move.
        doHinting(mTouchX, mTouchY);

        return mRenderer;
    }

    public void setTransferListener(TransferListener listener) {
        mTransferListener = listener;
    }

    public boolean isInTransferMode() {
        return mView != null;
    }

    /**
     * Does nothing outside a transfer; cancels the current hint first because dropFinished only
     * forgets mPreviousHintTarget without notifying it.
     */
    public void cancelTransfer() {
        if (mView != null) {
            if (mPreviousHintTarget != null) {
                mPreviousHintTarget.cancelHint(mRenderer);
            }
            dropFinished(false);
        }
    }

    /*
     * Callback when a transfer operation has been completed by the targets receiving
     * items.
     * (non-Javadoc)
     * @see com.velnenor.movablepanes.transfer.TransferTarget.DropListener#dropFinished(boolean)
     */
    @Override
    public void dropFinished(boolean dropped) {
        // Sent whatever the outcome, before the source is told.
        mRenderer.sendCommand("COMMAND_DROP", 0, 0, null);
        if (mTransferSource != null) {
            if (dropped) {
                mTransferSource.onTransferCompleted();
            } else {
                // On failure the source may return a renderer that animates the view back; it
                // starts from the view's current bounds and is drawn by dispatchDraw independently
                // of mRenderer.
                mDeleteRenderer = mTransferSource.onTransferCanceled(mData, mView, mRenderer);
                if (mDeleteRenderer != null) {
                    mDeleteView = mView;
                    mDeleteRect = new Rect();
                    mView.getHitRect(mDeleteRect);
                    mDeleteRenderer.start(mDeleteRect, 0, 0, SystemClock.uptimeMillis());
                    invalidate();
                }
            }
        }
        if (mTransferListener != null) {
            mTransferListener.onTransferEnd(dropped);
        }

        // Reset for the next transfer
        mTransferSource = null;
        mData = null;
        mView = null;
        mPreviousHintTarget = null;
    }

    public static interface TransferListener {
        public void onTransferStart(Object droppedObject);
        public void onTransferEnd(boolean droppedObjectWasExternal);
    }

    public void setFocusHandler(FocusHandler focusHandler) {
        mFocusHandler = focusHandler;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // The FocusHandler gets first say; the default behaviour runs only if it is absent or
        // returns false.
        boolean result = false;
        if (mFocusHandler != null) {
            result = mFocusHandler.onUnhandledMove(focused, direction);
        }

        if (!result) {
            result = super.dispatchUnhandledMove(focused, direction);
        }
        return result;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Same precedence as dispatchUnhandledMove: the handler first, the superclass only when it
        // declines.
        boolean result = false;
        if (mFocusHandler != null) {
            result = mFocusHandler.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }

        if (!result) {
            result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return result;
    }
}
