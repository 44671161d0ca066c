/*
 * Shows the collage as a grid of cells in a PaneView, backed by the PaneData list mModel that
 * GridCollageAdapter reads. Each cell is a picture, a CROSS placeholder for an empty slot, or an
 * EMPTY hint while a drag runs. updateTemplate parses an SVG template into ImageElement slots,
 * sizes the view and refills the model. Tapping a cross opens the image picker, and the result
 * replaces that cross. A long press lifts a cell out and leaves a hint. MyTransferTarget moves the
 * hint as the drag goes on and drops the data where the hint sits, while MyTransferSource puts it
 * back if the drag is cancelled. getScreenshotBitmap repeats the layout at save size and paints
 * the background and pictures into one bitmap.
 */
package com.velnenor.styleeditor.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.velnenor.movablepanes.animation.Renderer;
import com.velnenor.movablepanes.paneview.PaneView;
import com.velnenor.movablepanes.transfer.TransferSource;
import com.velnenor.movablepanes.transfer.TransferTarget;
import com.velnenor.movablepanes.transfer.TransferView;
import com.velnenor.movablepanes.util.BasicRendererFactory;
import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.grid.GridPaneItemView;
import com.velnenor.styleeditor.collage.grid.model.GridCollageAdapter;
import com.velnenor.styleeditor.collage.grid.model.PaneData;
import com.velnenor.styleeditor.collage.svg.SVGParser;
import com.velnenor.styleeditor.collage.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A
 * {@link com.velnenor.styleeditor.collage.BaseCollageFragment BaseCollageFragment}
 * subclass showing the pictures grouped in a grid layout.
 */
public class GridCollageFragment extends BaseCollageFragment {

    /**
     * Speeds handed to PaneView.scroll on each posted run of the scroll runnable; NO_SPEED stops
     * the runnable from posting itself again.
     */
    private static final float NO_SPEED = 0.0f;
    private static final float SCROLL_SPEED = 0.005f;

    private static final boolean DEBUG = false;

    private static final String TAG = GridCollageFragment.class.getSimpleName();

    /**
     * Read from the "pane_size" argument and left at 0 when it is missing or does not hold exactly
     * two values; used as the template parse size and the adapter size.
     */
    private int mWidth, mHeight;

    private TransferView mTransferView;
    private PaneView mPaneView;
    private GridCollageAdapter mCollageAdapter;
    private MyTransferTarget mTransferTarget;
    /**
     * One entry per template slot, in slot order: entry i is drawn in ImageElement i. The adapter
     * holds this same list, so changes show after notifyDataSetChanged.
     */
    private List<PaneData> mModel = new ArrayList<PaneData>();

    /**
     * The EMPTY placeholder that sits in mModel only between a long press and the end of the drop
     * or cancel; null otherwise.
     */
    public PaneData mHintItem;
    public int mDropIndex;
    
    private MyTransferSource mTransferSource = new MyTransferSource();

    private GridPaneItemView previousFocusItem;

    /**
     * Index of the cross whose image pick is pending, or -1 when no pick is pending.
     */
    private int mCrossClickPosition = -1;

    /**
     * Template id, background string and parsed size from the last update; getScreenshotBitmap
     * reuses the id and background.
     */
    private int mCurTemplateId;
    private String mCurBgResStr;
    private int mCurWidth, mCurHeight;

    private BasicRendererFactory mRenderFactory = new BasicRendererFactory();

    /**
     * Index of the cell where the current drag started; hint swaps and cancel put data back here.
     */
    private int mLongClickIndex;

    public boolean mLongPressing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the array as {width, height}; any other length keeps the defaults.
        int[] size = getArguments().getIntArray("pane_size");
        if (size != null && size.length == 2) {
            mWidth = size[0];
            mHeight = size[1];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mTransferView = (TransferView) inflater.inflate(
                R.layout.grid_collage_view, container, false);
        mPaneView = (PaneView) mTransferView.findViewById(
                R.id.favorites_pane_view);

        mPaneView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return mTransferView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs mHeight from onCreate and an attached activity, because the constructor reads
        // window metrics and theme attributes.
        mTransferTarget = new MyTransferTarget(mHeight);
        mTransferSource = new MyTransferSource();

        mPaneView.setRendererFactory(mRenderFactory);

        mPaneView.setOnItemLongClickListener(new CollageItemLongClickListener());
        
        // Tapping a new item clears focus on the old one and focuses the new one; tapping the same
        // item again toggles it through changeFocus.
        mPaneView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                if (previousFocusItem != view) {
                    if (previousFocusItem != null) {
                        previousFocusItem.setFocus(false);
                    }
                    
                    previousFocusItem = (GridPaneItemView) view;
                    previousFocusItem.setFocus(true);
                } else {
                    previousFocusItem.changeFocus();
                }
                
            }
        });

        mPaneView.setDeleteItemListener(new PaneView.ItemDeleteListener() {
            @Override
            public boolean onItemDeleted(View v, int position, long id, int downX, int downY) {
                // The item view decides whether the touch hit its delete control; the model
                // changes only when it did.
                boolean handleDelete = ((GridPaneItemView)v).handleDeleteEvent(downX, downY);
                if (handleDelete) {
                    // The picture is swapped for a CROSS at the same index, so the cell count
                    // still matches the template slot count.
                    PaneData removedPane = mModel.remove(position);
                    removePicture(removedPane.getBitmap());
                    PaneData pd = new PaneData(PaneData.PaneDataType.CROSS);
                    mModel.add(position, pd);
                    mCollageAdapter.notifyDataSetChanged();
                }
                
                return handleDelete;
            }

            @Override
            public boolean onItemAdded(View v, int position, long id, int downX, int downY) {
                // Only a touch on the cross control starts a pick; the position is remembered so
                // onPictureAdded can fill that same slot.
                boolean handleAdd = ((GridPaneItemView)v).handleCrossEvent(downX, downY);
                if (handleAdd) {
                    mCrossClickPosition = position;
                    ImageUtils.pickImage(GridCollageFragment.this,
                            CollageLaunchActivity.REQUEST_PICK_IMAGE);
                }
                
                return handleAdd;
            }
        });
        // TransferView looks up drop targets through this tag; the target is held weakly.
        mPaneView.setTag(TransferView.TRANSFER_TARGET_TAG, new WeakReference<TransferTarget>(
                mTransferTarget));

        mCollageAdapter = new GridCollageAdapter(getActivity(), mModel, mWidth, mHeight);
        mPaneView.setAdapter(mCollageAdapter);
    }
    
    @Override
    public void onPictureAdded(List<Bitmap> bitmap) {
        // One bitmap replaces the pending cross, for example [P, CROSS, CROSS] with position 1
        // becomes [P, newP, CROSS]; with no pending cross it is dropped. Several bitmaps are all
        // appended after the last cell.
        if (bitmap != null && bitmap.size() > 0) {
            if (bitmap.size() == 1) {
                PaneData pd = new PaneData(bitmap.get(0), PaneData.PaneDataType.PICTURE);
                if (mModel.size() > 0 && mCrossClickPosition != -1) {
                    mModel.remove(mCrossClickPosition);
                    mModel.add(mCrossClickPosition, pd);
                }
            } else {
                for (int i = 0; i < bitmap.size(); i++) {
                    PaneData pd = new PaneData(bitmap.get(i), PaneData.PaneDataType.PICTURE);
                    mModel.add(mModel.size(), pd);
                }
            }
            
            mCollageAdapter.notifyDataSetChanged();
        }
        
        // Cleared on every call, including null or empty input, so a later single bitmap does not
        // reuse an old slot.
        mCrossClickPosition = -1;
    }
    
    private List<ImageElement> initIrregularItem(int paneViewWidth, int paneViewHeight, int templateId) {

        // Parses the template at the given size. The adapter's width and height are set to the
        // parent size of the first element, so calling this for a screenshot also resizes the
        // adapter.
        SVGParser parser = SVGParser.getInstance(getActivity(), paneViewWidth, paneViewHeight);
        List<ImageElement> srcData = parser.parseSVG(templateId);
        if (srcData != null && srcData.size() > 0) {
            mCollageAdapter.updateWAndH(srcData.get(0).getParentWidth(), srcData.get(0).getParentHeight());
        }
        
        return srcData;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except a cancel is accepted; only a picked URI with a non-null path reaches
        // addPicture, as a one-element array.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case CollageLaunchActivity.REQUEST_PICK_IMAGE:
                    if (data != null) {
                        Uri imageFileUri = data.getData();
                        if (imageFileUri != null && imageFileUri.getPath() != null) {
                            addPicture(new Uri[]{imageFileUri});
                        }
                    }
                    break;
    
                default:
                    break;
            }
        }
    }

    @Override
    public void updateTemplate(int templateId, String bgId) {
        // Stored only after parsing, so a template that yields no elements changes nothing.
        List<ImageElement> srcData = initIrregularItem(mWidth, mHeight, templateId);
        // A template that yields no elements leaves the current layout and model unchanged.
        if (srcData == null || srcData.size() == 0) {
            return;
        }
        mCurTemplateId = templateId;
        mCurWidth = srcData.get(0).mParentWidth;
        mCurHeight = srcData.get(0).mParentHeight;

        // The pane view is sized from the parsed parent size and centred in its RelativeLayout
        // parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mCurWidth + 3, mCurHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPaneView.setLayoutParams(lp);

        List<Bitmap> srcBitmaps = mInfoInterface.getPicBitmaps();
        // Rebuilt with every stored bitmap first, then crosses until the count reaches the slot
        // count. For example, 2 bitmaps and 5 slots give 2 pictures and 3 crosses. With more
        // bitmaps than slots no crosses are added.
        mModel.clear();
        for (Bitmap bitmap : srcBitmaps) {
            mModel.add(new PaneData(bitmap, PaneData.PaneDataType.PICTURE));
        }

        for (int i = srcBitmaps.size(); i < srcData.size(); i++) {
            mModel.add(new PaneData(PaneData.PaneDataType.CROSS));
        }
        
        mCollageAdapter.setPositionAndData(srcData, mModel);
        mCollageAdapter.notifyDataSetChanged();

        // Applied after mCurWidth and mCurHeight are updated, because the background choice
        // depends on the template's orientation.
        updateBackground(bgId);
    }

    /**
     * bgId has three forms: with a comma it is a "portrait,landscape" pair of resource ids;
     * without one it is a number passed to getBgByFill; empty picks the default bitmaps, index 0
     * for landscape and 1 otherwise. mCurBgResStr changes only when a background is actually set.
     */
    public void updateBackground(String bgId) {

        boolean isLand = mCurWidth > mCurHeight;
        if (!TextUtils.isEmpty(bgId)) {

            if (bgId.indexOf(",") != -1) {
                int bgResId = getBackgroundResource(bgId);
                if (bgResId > 0) {
                    mCurBgResStr = bgId;
                    mPaneView.setBackgroundResource(bgResId);
                }
            } else {
                Bitmap bgBitmap = ImageUtils.getBgByFill(Integer.parseInt(bgId), getActivity(), isLand);
                if (bgBitmap != null) {
                    mCurBgResStr = bgId;
                    mPaneView.setBackground(new BitmapDrawable(getResources(), bgBitmap));
                }
            }
        } else {

            Bitmap bgBitmap;
            if (isLand) {
                bgBitmap = mInfoInterface.getBgPicBitmaps()[0];
            } else {
                bgBitmap = mInfoInterface.getBgPicBitmaps()[1];
            }
            
            if (bgBitmap != null) {
                mCurBgResStr = "";
                mPaneView.setBackground(new BitmapDrawable(getResources(), bgBitmap));
            }
        }

    }
    
    /**
     * Returns -1 for an empty id. Otherwise the second entry is used when wider than tall and the
     * first one otherwise; for example "100,200" at 800x600 gives 200.
     */
    private int getBackgroundResource(String bgId) {
        int resId = -1;
        
        if (!TextUtils.isEmpty(bgId)) {
            String[] bgStr = bgId.split(",");
            boolean isLand = mCurWidth > mCurHeight;
            if (isLand) {
                resId = Integer.parseInt(bgStr[1]);
            } else {
                resId = Integer.parseInt(bgStr[0]);
            }
        }
        
        return resId;
    }

    @Override
    protected Bitmap getScreenshotBitmap() {
        // Re-parses the current template as a square of the preferred save size. This overwrites
        // mCurWidth and mCurHeight, so a later updateBackground sees the save-size orientation.
        List<ImageElement> srcData = initIrregularItem(getPerferSaveSize(), getPerferSaveSize(), mCurTemplateId);
        if (srcData == null || srcData.size() == 0) {
            return null;
        }
        mCurWidth = srcData.get(0).mParentWidth;
        mCurHeight = srcData.get(0).mParentHeight;
        
        Bitmap destBitmap = Bitmap.createBitmap(mCurWidth, mCurHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        
        
        boolean isLand = mCurWidth > mCurHeight;
        Bitmap bgBitmap = null;
        // Chooses the background from the stored mCurBgResStr by the same three rules as
        // updateBackground.
        if (TextUtils.isEmpty(mCurBgResStr)) {
            if (isLand) {
                bgBitmap = mInfoInterface.getBgPicBitmaps()[0];
            } else {
                bgBitmap = mInfoInterface.getBgPicBitmaps()[1];
            }
        } else {
            if (mCurBgResStr.indexOf(",") != -1) {
                int bgResId = getBackgroundResource(mCurBgResStr);
                bgBitmap = BitmapFactory.decodeResource(getActivity().getResources(), bgResId);
            } else {
                bgBitmap = ImageUtils.getBgByFill(Integer.parseInt(mCurBgResStr), getActivity(), isLand);
            }
        }
        
        // Stretched to fill the whole output bitmap.
        if (bgBitmap != null)
            canvas.drawBitmap(bgBitmap, null,
                    new Rect(0, 0, mCurWidth, mCurHeight), null);
        
        
        // Walks from the last slot to the first, so lower-index pictures are painted on top.
        // mModel must hold at least as many entries as srcData.
        for (int i = srcData.size() - 1; i >= 0; i--) {
            PaneData data = mModel.get(i);

            if (data.getDataType() == PaneData.PaneDataType.PICTURE) {

                ImageElement element = srcData.get(i);
                // A detached item view is built for each picture slot. It is sized to the slot
                // rectangle, given the stored scale and offsets, and drawn straight into the
                // canvas.
                GridPaneItemView itemView = new GridPaneItemView(getActivity(), (int) element.getPositionRectF().width(), (int) element.getPositionRectF().height());
                itemView.setImageElement(element);
                itemView.setBitmap(data.getBitmap(), data.getDataType(), data.getScaleFactor(), data.getLeft(), data.getTop(), false);
                itemView.setFlagForScreenshot(true);
                itemView.drawByParent(canvas);
            }
        }

        return destBitmap;
    }
    
    private class MyTransferTarget implements TransferTarget {
        
        // Scroll limits for scrolling during dragging.
        final int mScrollTopLimit;
        final int mScrollBottomLimit;
        float mScrollSpeed;

        /**
         * While the speed is non-zero the runnable scrolls once and posts itself again. Callers
         * remove it before posting so only one copy stays queued.
         */
        private final Runnable mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (mScrollSpeed != NO_SPEED) {
                    mPaneView.scroll(mScrollSpeed);
                    mPaneView.post(this);
                }
            }
        };
        
        public MyTransferTarget(int paneViewHeight) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Calculate the scroll top and bottom limit. The limit will be the height of the pane
            // view, and the offset is the status bar height + the action bar height
            // (-1 if the action bar size cannot be resolved)
            int actionBarHeight = -1;
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize,
                    tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        getResources().getDisplayMetrics());
            }
            int statusbarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            // For example, a 56 px action bar and a 24 px status bar put the top limit at 80 and
            // the bottom limit at 80 plus the pane height.
            int scrollOffset = actionBarHeight + statusbarHeight;
            mScrollTopLimit = scrollOffset;
            mScrollBottomLimit = mScrollTopLimit + paneViewHeight;
            
        }

        @Override
        public void drop(Object transferInfo, View movingView, Renderer currentRenderer,
                DropListener dropListener) {
            // The hint's current index is the drop slot, so it is read before the hint is removed.
            final int dropLocation = mModel.indexOf(mHintItem);

            final PaneData transferInfoData = (PaneData)transferInfo;

            mDropIndex = dropLocation;

            // Replace the hint data with the transferred data and update the adapter.
            // The data will be added with an ADD renderer (which has been added in the
            // renderer factory).
            mModel.remove(mHintItem);
            mHintItem = null;
            mModel.add(dropLocation, transferInfoData);

            // Apply an offset to the provided transfer renderer so that it is positioned
            // relative to the pane view.
            currentRenderer.offset(
                    -mPaneView.getLeft(),
                    mPaneView.getScrollOffset() - mPaneView.getTop(),
                    AnimationUtils.currentAnimationTimeMillis());

            // The next add at this index takes the drag renderer, so the dropped cell continues
            // from where the drag left it.
            mRenderFactory.setNextAddRenderer(currentRenderer, dropLocation);

            mCollageAdapter.notifyDataSetChanged();

            if (mLongClickIndex != dropLocation) {
                
            }
            
            if (dropListener != null) {
                dropListener.dropFinished(true);
            }
            
            // Ends any auto-scroll that started during the drag.
            mPaneView.removeCallbacks(mScrollRunnable);
        }

        @Override
        public boolean hint(Object transferData, View draggingView, int dragCenterX,
                int dragCenterY, Renderer currentRenderer) {
            
            // The adapter maps the drag centre to a cell index, or -1 when it lies outside every
            // cell.
            final int hintLocation = mCollageAdapter.getLocationIndex(dragCenterX, dragCenterY);

            if (mHintItem != null) {
                // The cell under the drag moves to the origin slot and the hint takes its place.
                // For example, [A, hint, C, D] with origin 1 and drag over 3 becomes [A, D, C,
                // hint].
                if (hintLocation != -1 && hintLocation != mModel.indexOf(mHintItem)) {
                    
                    PaneData removeData = mModel.remove(hintLocation);
                    mModel.add(mLongClickIndex, removeData);
                    
                    mModel.remove(mHintItem);
                    
                    // Clamp the len in order to not add it at a higher position than the length
                    // of the adapter
                    int len = Math.max(Math.min(mModel.size(), hintLocation), 0);
                    mModel.add(len, mHintItem);
                    mCollageAdapter.notifyDataSetChanged();
                }
            }
            
            // Dragging above the top limit scrolls up, dragging below the bottom limit scrolls
            // down, and anywhere between stops scrolling.
            if (dragCenterY < mScrollTopLimit) {
                mScrollSpeed = -SCROLL_SPEED;
                mPaneView.removeCallbacks(mScrollRunnable);
                mPaneView.post(mScrollRunnable);
            } else if (dragCenterY > mScrollBottomLimit) {
                mScrollSpeed = SCROLL_SPEED;
                mPaneView.removeCallbacks(mScrollRunnable);
                mPaneView.post(mScrollRunnable);
            } else {
                mScrollSpeed = NO_SPEED;
                mPaneView.removeCallbacks(mScrollRunnable);
            }

            // Every position is reported as accepted.
            return true;
        }

        @Override
        public void cancelHint(Renderer currentRenderer) {
            // Remove the hint data and update the adapter.
            mModel.remove(mHintItem);
            mHintItem = null;
            mCollageAdapter.notifyDataSetChanged();

            // Stops auto-scroll, just as drop does.
            mPaneView.removeCallbacks(mScrollRunnable);
        }
    }

    private class MyTransferSource implements TransferSource {

        @Override
        public void onTransferCompleted() {
            
            mLongPressing = false;
        }

        @Override
        public Renderer onTransferCanceled(Object transferData, View targetTransferView,
                Renderer targetTransferViewRenderer) {
  
            // A cancelled drag puts the data back at its starting index in place of the hint. A
            // null renderer is returned to the transfer view.
            final int dropLocation = mLongClickIndex;

            mModel.remove(mHintItem);
            mHintItem = null;
            final PaneData transferInfoData = (PaneData)transferData;
            mModel.add(dropLocation, transferInfoData);

            mRenderFactory.setNextAddRenderer(targetTransferViewRenderer, dropLocation);

            mCollageAdapter.notifyDataSetChanged();

            mLongPressing = false;
            return null;
        }
    }
    
    private class CollageItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> paneView, View view, int index, long id) {
            // Indices below 0 or equal to the item count are consumed without starting a drag.
            if (index <= -1 || index == mCollageAdapter.getCount()) {
                // Positions outside the adapter items are ignored
                return true;
            }

            mLongClickIndex = index;

            // Ignore next delete renderer
            mRenderFactory.ignoreNextGetDeleteRenderer(1);

            // Remove transferred view from adapter and create the hint for removed view.
            final PaneData transferData = mModel.remove(index);

            mHintItem = new PaneData(PaneData.PaneDataType.EMPTY);
            // Clamp the len in order to not add it at a higher position than the length of the
            // adapter
            int len = Math.max(Math.min(mModel.size(), index), 0);
            mModel.add(len, mHintItem);
            // The hint is added with no renderer at the original index.
            mRenderFactory.setNextAddRenderer(null, index);

            // Create visual view and start the transfer.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            mCollageAdapter.notifyDataSetChanged();
            // Starts the drag with mTransferSource handling cancel and completion, and mPaneView
            // as the origin view.
            mTransferView.transferView(mTransferSource, transferData, view, mPaneView);
            return true;
        }
    }
}
