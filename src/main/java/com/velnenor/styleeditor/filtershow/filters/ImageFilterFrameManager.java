/*
 * Keeps one shared, in-memory list of frames, each holding templates keyed by aspect ratio and
 * angle, plus thumbnail resource ids keyed by angle. Callers reach the list through getInstance
 * and getFrames, which returns the live list, so frames added there are what getFrame later
 * searches. A lookup goes from getFrame by id to Frame.getTemplate by ratio and angle. getRatio
 * turns a width and height into one of the two ratio constants used as that key.
 */
package com.velnenor.styleeditor.filtershow.filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFilterFrameManager {

    public final static int PORTRAIT = 0;

    public final static int LANDSCAPE = 90;

    public final static int SMALL_PORTRAIT = -90;

    /**
     * These values are what getRatio returns and what FrameTemplate.mRatio is matched against.
     */
    public final static int RATIO_4_3 = 1;

    public final static int RATIO_16_9 = 2;

    public final static int FRAME_ID_SILHOUETTE = 3;

    private List<Frame> mFrames = new ArrayList<Frame>();

    /**
     * The nested holder class is initialized on first access, so the single instance is built on
     * the first getInstance call.
     */
    private static class Holder {
        public static final ImageFilterFrameManager INSTANCE =
                new ImageFilterFrameManager();
    }

    public static synchronized ImageFilterFrameManager getInstance() {
        return Holder.INSTANCE;
    }

    private ImageFilterFrameManager() {
        init();
    }

    public List<Frame> getFrames() {
        return mFrames;
    }

    public void init() {

    }

    /**
     * Linear scan that returns the first frame whose mId equals id, or null when the list is empty
     * or nothing matches. With duplicate ids, later entries are never returned.
     */
    public Frame getFrame(int id) {

        if (mFrames == null) {
            return null;
        }

        if (mFrames.isEmpty()) {
            return null;
        }
        int mFramesSize = mFrames.size();
        for (int i = 0; i < mFramesSize; i++) {
            Frame frame = mFrames.get(i);
            if (frame.mId == id) {
                return frame;
            }
        }
        return null;
    }

    public static class Frame {

        public int mId;
        private HashMap<Integer, Integer> mThumbnails = new HashMap<Integer, Integer>();

        private List<FrameTemplate> mTemplates = new ArrayList<FrameTemplate>();

        public Frame(int frameId) {
            mId = frameId;
        }

        public void addTemplate(FrameTemplate t) {
            mTemplates.add(t);
        }

        /**
         * Uses HashMap put, so a second thumbnail for the same angle replaces the first.
         */
        public void addThumbnail(int angle, int resId) {
            mThumbnails.put(angle, resId);
        }

        public List<FrameTemplate> getTemplates() {
            return mTemplates;
        }

        /**
         * Returns the first template whose ratio and angle both match exactly, or null. Angles are
         * not normalized, so -90 and 270 are different keys.
         */
        public FrameTemplate getTemplate(int ratio, int angle) {

            if (mTemplates == null) {
                return null;
            }

            if (mTemplates.isEmpty()) {
                return null;
            }

            int mTemplatesSize = mTemplates.size();

           for (int i = 0; i < mTemplatesSize; i++) {
                FrameTemplate frame = mTemplates.get(i);
                if (frame.mRatio == ratio && frame.mAngle == angle) {
                    return frame;
                }
            }
            return null;
        }

        public Integer getThumbnail(int angle) {
            return mThumbnails.get(angle);
        }
    }

    public static class FrameTemplate {
        public int mSvgId;

        public int mRatio;

        public int mAngle;

        public FrameTemplate(int svgId, int ratio, int angle) {
            mSvgId = svgId;
            mRatio = ratio;
            mAngle = angle;
        }
    }

    /**
     * The result does not depend on orientation, because the longer side is compared with the
     * shorter. 1600x1200 gives 1600*3 = 4800 = 1200*4, so RATIO_4_3. Any other proportion, such as
     * 1920x1080 (5760 against 4320), gives RATIO_16_9.
     */
    public static int getRatio(int width, int height) {
        int bigSide = height > width ? height : width;
        int smallSide = height > width ? width : height;
        return bigSide * 3 == smallSide * 4 ? RATIO_4_3 : RATIO_16_9;
    }
}
