package com.velnenor.movablepanes.paneview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.velnenor.movablepanes.animation.Renderer;
import com.velnenor.movablepanes.util.RectPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * AdapterView that places each adapter item at the rect its {@link PaneAdapter} gives it. Items
 * keep their view while their id stays in the data set; an item that comes, goes or moves is
 * animated with a renderer from the {@link RendererFactory}. Lower z orders are drawn on top and
 * win the hit test.
 * <p>
 * The view takes every touch. A tap first offers the delete listener a delete, then an add, and
 * only then fires the item click; a long press fires the item long click. All touch events are
 * also handed to the item under the finger, in this view's content coordinates, so the item can
 * zoom and pan its content.
 */
public class PaneView extends AdapterView<PaneAdapter> implements GestureDetector.GestureListener {

    /**
     * Listener for taps on an item's delete and add controls. Each method returns true when the
     * tap was meant for it, which keeps the tap from becoming an item click.
     */
    public interface ItemDeleteListener {
        boolean onItemDeleted(View view, int position, long id, int downX, int downY);

        boolean onItemAdded(View view, int position, long id, int downX, int downY);
    }

    private static class Item {
        View view;
        long key;
        int position;
        long id;
        PaneLocation location;
        Renderer renderer;
    }

    private static final Comparator<Item> Z_ORDER_DESCENDING = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            return b.location.zOrder - a.location.zOrder;
        }
    };

    private PaneAdapter mAdapter;
    private RendererFactory mRendererFactory;
    private ItemDeleteListener mDeleteListener;
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private final ArrayList<Item> mRemovedItems = new ArrayList<Item>();
    private final GestureDetector mGestureDetector;
    private Item mTouchedItem;
    private float mScrollOffset;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            syncItems();
        }

        @Override
        public void onInvalidated() {
            syncItems();
        }
    };

    public PaneView(Context context) {
        this(context, null);
    }

    public PaneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(this,
                ViewConfiguration.get(context).getScaledTouchSlop(),
                ViewConfiguration.getLongPressTimeout());
        setWillNotDraw(false);
    }

    @Override
    public PaneAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(PaneAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        for (Item item : mItems) {
            releaseItem(item);
        }
        mItems.clear();
        removeAllViewsInLayout();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        syncItems();
    }

    @Override
    public View getSelectedView() {
        // A pane view has no selection.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // A pane view has no selection.
    }

    public void setRendererFactory(RendererFactory factory) {
        mRendererFactory = factory;
    }

    public void setDeleteItemListener(ItemDeleteListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Scrolls the content by a fraction of this view's height, within the content's extent.
     *
     * @param fraction Positive scrolls the content up, negative down.
     */
    public void scroll(float fraction) {
        int contentBottom = 0;
        for (Item item : mItems) {
            contentBottom = Math.max(contentBottom, item.location.drawRect.bottom);
        }
        float max = Math.max(0, contentBottom - getHeight());
        float offset = Math.max(0, Math.min(max, mScrollOffset + fraction * getHeight()));
        if (offset != mScrollOffset) {
            mScrollOffset = offset;
            for (Item item : mItems) {
                layoutItem(item);
            }
            invalidate();
        }
    }

    /**
     * Returns how far the content is scrolled up: content y = view y + offset.
     */
    public int getScrollOffset() {
        return (int) mScrollOffset;
    }

    /**
     * Brings the children in line with the adapter: views are bound again, created for new ids
     * and removed for ids that are gone, with add, move and delete renderers from the factory.
     */
    private void syncItems() {
        final long now = SystemClock.uptimeMillis();
        HashMap<Long, Item> old = new HashMap<Long, Item>();
        for (Item item : mItems) {
            old.put(item.key, item);
        }
        ArrayList<Item> items = new ArrayList<Item>();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        boolean stableIds = mAdapter != null && mAdapter.hasStableIds();
        for (int position = 0; position < count; position++) {
            long id = mAdapter.getItemId(position);
            long key = stableIds ? id : position;
            PaneLocation location = PaneLocation.obtain();
            mAdapter.getLocation(position, location);
            Item item = old.remove(key);
            View view = mAdapter.getView(position, item == null ? null : item.view, this);
            if (item == null) {
                item = new Item();
                if (mRendererFactory != null) {
                    item.renderer = mRendererFactory.getAddRenderer(position);
                    if (item.renderer != null) {
                        item.renderer.start(location.drawRect, 0, 0, now);
                    }
                }
            } else {
                if (!item.location.equals(location) && mRendererFactory != null) {
                    Renderer move = mRendererFactory.getMoveRenderer(item.location.pane);
                    if (move != null) {
                        Rect from = RectPool.obtainRect();
                        if (item.renderer != null) {
                            item.renderer.getCurrentRect(from);
                        } else {
                            from.set(item.location.drawRect);
                        }
                        move.start(from, 0, 0, now);
                        RectPool.recycleRect(from);
                        recycleRenderer(item);
                        item.renderer = move;
                    }
                }
                item.location.recycle();
                if (item.view != view) {
                    removeViewInLayout(item.view);
                }
            }
            if (view.getParent() == null) {
                LayoutParams params = view.getLayoutParams();
                addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(),
                        true);
            }
            item.view = view;
            item.key = key;
            item.id = id;
            item.position = position;
            item.location = location;
            layoutItem(item);
            items.add(item);
        }
        for (Item gone : old.values()) {
            if (gone == mTouchedItem) {
                mTouchedItem = null;
            }
            removeViewInLayout(gone.view);
            Renderer delete = mRendererFactory == null ? null : mRendererFactory.getDeleteRenderer();
            recycleRenderer(gone);
            if (delete != null) {
                delete.start(gone.location.drawRect, 0, 0, now);
                gone.renderer = delete;
                mRemovedItems.add(gone);
            } else {
                gone.location.recycle();
            }
        }
        mItems = items;
        invalidate();
    }

    private void recycleRenderer(Item item) {
        if (item.renderer != null && mRendererFactory != null) {
            mRendererFactory.recycle(item.renderer);
        }
        item.renderer = null;
    }

    private void releaseItem(Item item) {
        recycleRenderer(item);
        item.location.recycle();
    }

    private void layoutItem(Item item) {
        Rect rect = item.location.drawRect;
        int top = rect.top - (int) mScrollOffset;
        item.view.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        item.view.layout(rect.left, top, rect.right, top + rect.height());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (Item item : mItems) {
            layoutItem(item);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long now = SystemClock.uptimeMillis();
        boolean animating = false;
        for (int i = mRemovedItems.size() - 1; i >= 0; i--) {
            Item item = mRemovedItems.get(i);
            if (!drawWithRenderer(canvas, item, now)) {
                releaseItem(item);
                mRemovedItems.remove(i);
            } else {
                animating = true;
            }
        }
        // Higher z orders first, so the lowest ends up on top.
        ArrayList<Item> order = new ArrayList<Item>(mItems);
        Collections.sort(order, Z_ORDER_DESCENDING);
        for (Item item : order) {
            if (item.renderer != null) {
                if (drawWithRenderer(canvas, item, now)) {
                    animating = true;
                } else {
                    recycleRenderer(item);
                    drawChild(canvas, item.view, getDrawingTime());
                }
            } else {
                drawChild(canvas, item.view, getDrawingTime());
            }
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    private boolean drawWithRenderer(Canvas canvas, Item item, long now) {
        canvas.save();
        canvas.translate(0, -mScrollOffset);
        boolean more = item.renderer.draw(item.view, canvas, item.location.drawRect, now);
        canvas.restore();
        return more;
    }

    /**
     * Returns the item at a point in content coordinates, the lowest z order winning.
     */
    private Item findItem(int x, int y) {
        Item found = null;
        for (Item item : mItems) {
            PaneLocation location = item.location;
            boolean inside = location.containRegion.isEmpty()
                    ? location.drawRect.contains(x, y) : location.containRegion.contains(x, y);
            if (inside && (found == null || location.zOrder < found.location.zOrder)) {
                found = item;
            }
        }
        return found;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        Item touched = mTouchedItem;
        if (touched != null) {
            MotionEvent copy = MotionEvent.obtain(event);
            copy.offsetLocation(0, mScrollOffset);
            touched.view.dispatchTouchEvent(copy);
            copy.recycle();
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchedItem = null;
        }
        return true;
    }

    @Override
    public void onTouchStart(int x, int y) {
        mTouchedItem = findItem(x, y + (int) mScrollOffset);
    }

    @Override
    public void onNotClickOrLongPress() {
    }

    @Override
    public void onClick(int x, int y) {
        int contentY = y + (int) mScrollOffset;
        Item item = findItem(x, contentY);
        if (item == null) {
            return;
        }
        if (mDeleteListener != null
                && (mDeleteListener.onItemDeleted(item.view, item.position, item.id, x, contentY)
                || mDeleteListener.onItemAdded(item.view, item.position, item.id, x, contentY))) {
            return;
        }
        performItemClick(item.view, item.position, item.id);
    }

    @Override
    public boolean onLongPress(int x, int y) {
        Item item = findItem(x, y + (int) mScrollOffset);
        OnItemLongClickListener listener = getOnItemLongClickListener();
        if (item == null || listener == null) {
            return false;
        }
        View view = item.view;
        Item touched = mTouchedItem;
        boolean handled = listener.onItemLongClick(this, view, item.position, item.id);
        if (handled && touched != null) {
            // The item's own gesture ends here; the rest of the touch belongs to the long press.
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x,
                    y + mScrollOffset, 0);
            touched.view.dispatchTouchEvent(cancel);
            cancel.recycle();
            mTouchedItem = null;
        }
        return handled;
    }

    @Override
    public void onHorizontalDrag(int dx) {
    }

    @Override
    public void onVerticalDrag(int dy) {
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
    }

    @Override
    public void onTouchEnd() {
    }
}
