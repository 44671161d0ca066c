/*
 * Supplies the fixed set of layouts that the shared viewfinder code inflates, each as an
 * InflateItem giving a layout resource and a view count. getInflateItems fills one static list
 * with the four enum values on its first call, in declaration order. Later calls return that same
 * list.
 */
package com.velnenor.android.addoncamera.styleportrait.view;

import com.sonyericsson.cameracommon.viewfinder.InflateItem;
import com.velnenor.android.addoncamera.styleportrait.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of views that should be inflated.
 */
public class LayoutAsyncInflateItems {
    /**
     * Returned directly to every caller, so a change one caller makes is seen by later calls. It
     * is refilled only while empty.
     */
    private static final List<InflateItem> INFLATE_ITEMS = new ArrayList<InflateItem>();

    /**
     * Camera Inflate items.
     *
     */
    public enum CameraInflateItem implements InflateItem {
        /**
         * Every item asks for a single view of its layout.
         */
        HEAD_UP_DISPLAY(R.layout.viewfinder_layout, 1), PREVIEW_OVERLAY(R.layout.preview_overlay, 1),
        AUTO_REVIEW(R.layout.portrait_auto_review, 1), VOICE_GUIDE_WINDOW(R.layout.voice_guide, 1);

        private final int mInflateId;
        protected final int mViewCount;
        /**
         * Constructor for CameraInflateItem.
         * @param inflateId inflate id.
         * @param viewCount view count.
         */
        private CameraInflateItem(int inflateId, int viewCount) {
            mInflateId = inflateId;
            mViewCount = viewCount;
        }

        @Override
        public int getLayoutId() {
            return mInflateId;
        }

        @Override
        public int getViewCount() {
            return mViewCount;
        }
    }

    /**
     * Returns list of inflate items.
     * @return inflate items.
     */
    public static List<InflateItem> getInflateItems() {
        if (INFLATE_ITEMS.size() == 0) {
            INFLATE_ITEMS.add(CameraInflateItem.HEAD_UP_DISPLAY);
            INFLATE_ITEMS.add(CameraInflateItem.PREVIEW_OVERLAY);
            INFLATE_ITEMS.add(CameraInflateItem.AUTO_REVIEW);
            INFLATE_ITEMS.add(CameraInflateItem.VOICE_GUIDE_WINDOW);
        }
        return INFLATE_ITEMS;
    }
}
