/*
 * Keeps one shared registry of frames, each a list of SVG templates keyed by aspect ratio and
 * rotation angle. Callers get the single instance and register frames by name with create(). They
 * then look a frame up and pick the template that matches an image's getRatio() result and
 * orientation. Frames are held in two places: a list searched by id and a map searched by name,
 * and create() fills only the map.
 */
package com.velnenor.styleportrait.engine.deco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Frame manages resources for the Image Filter frames
 */
public class ImageFilterFrameManager {

    public static final int FRAME_ID_SILHOUETTE = 3;

    public static final int RATIO_4_3 = 1;
    public static final int RATIO_16_9 = 2;

    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 90;
    public static final int SMALL_PORTRAIT = -90;

    private List<Frame> mFrames = new ArrayList<Frame>();
    private HashMap<String, Frame> mIndexFrames = new HashMap<>();

    private ImageFilterFrameManager() {
        init();
    }

    /**
     * The holder class builds the instance only when getInstance() first touches it, and class
     * initialization runs that construction once.
     */
    private static class Holder {
        public static final ImageFilterFrameManager INSTANCE = new ImageFilterFrameManager();
    }

    /**
     * get Singleton instance for this class
     */
    public synchronized static ImageFilterFrameManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * get all frames
     */
    public List<Frame> getFrames() {
        return mFrames;
    }

    /**
     * calculate input size ratio
     */
    public static int getRatio(int width, int height) {
        // Comparing the longer side with the shorter ignores orientation, and only an exact 4:3
        // gives RATIO_4_3. For 4000x3000, 12000 equals 12000, giving RATIO_4_3; 1920x1080 gives
        // 5760 versus 4320, so RATIO_16_9, as does any other shape such as 1:1.
        int maxPixel = height > width ? height : width;
        int minPixel = height > width ? width : height;

        return maxPixel * 3 == minPixel * 4 ? RATIO_4_3 : RATIO_16_9;
    }

    /**
     * Initialize entries
     */
    public void init() {

        // Empties both collections, so a later call drops every registered frame.
        mFrames.clear();

        mIndexFrames.clear();
    }

    public void create(String name, byte[] bytesL43, byte[] bytesL169,
                       byte[] bytesP43, byte[] bytesP169){
        // Frames and templates made here all carry id 0 and are told apart only by name; a
        // repeated name replaces the earlier frame in the map.
        Frame frame = new Frame(0);
        // No SMALL_PORTRAIT template is added.
        frame.addTemplate(new FrameTemplate(0, RATIO_4_3, LANDSCAPE, bytesL43));
        frame.addTemplate(new FrameTemplate(0, RATIO_16_9, LANDSCAPE, bytesL169));
        frame.addTemplate(new FrameTemplate(0, RATIO_4_3, PORTRAIT, bytesP43));
        frame.addTemplate(new FrameTemplate(0, RATIO_16_9, PORTRAIT, bytesP169));

        mIndexFrames.put(name, frame);
    }

    /**
     * Returns frame
     */
    public Frame getFrame(String name) {
        return mIndexFrames != null && !mIndexFrames.isEmpty() ? mIndexFrames.get(name) : null;
    }

    /**
     * Returns frame
     *
     * @param id engine defined frame id
     */
    public Frame getFrame(int id) {
        // Linear scan where the first frame with the id wins; frames made by create() are not in
        // this list.
        if (mFrames != null && !mFrames.isEmpty()) {
            for (int i = 0; i < mFrames.size(); i++) {
                Frame f = mFrames.get(i);
                if (f.mId == id) {
                    return f;
                }
            }
        }
        return null;
    }

    public static class Frame {
        public int mId;
        private HashMap<Integer, Integer> mThumbnails = new HashMap<>();
        private List<FrameTemplate> mTemplates = new ArrayList<>();

        public Frame(int id) {
            mId = id;
        }

        public void addTemplate(FrameTemplate template) {
            mTemplates.add(template);
        }

        public void addThumbnail(int idx, int id) {
            mThumbnails.put(idx, id);
        }

        public List<FrameTemplate> getTemplates() {
            return mTemplates;
        }

        public FrameTemplate getTemplate(int ratio, int angle) {
            FrameTemplate result = null;
            if (mTemplates != null && !mTemplates.isEmpty()) {
                for (int i = 0; i < mTemplates.size(); i++) {
                    FrameTemplate temp = mTemplates.get(i);
                    // Returns the first template matching both ratio and angle; on a frame from
                    // create(), SMALL_PORTRAIT finds nothing and null is returned.
                    if (temp.mRatio == ratio && temp.mAngle == angle) {
                       result = temp;
                       break;
                    }
                }
            }
            return result;
        }

        public Integer getThumbnail(int orientation) {
            return mThumbnails.get(orientation);
        }
    }

    /**
     * Frame template
     */
    public static class FrameTemplate {
        /**
         * @param svgId resource id for SVG template
         * @param ratio 1 for 4:3 or 2 for 16:9
         * @param angle LANDSCAPE for landscape (0 deg) or PORTRAIT for portrait (90 deg)
         * @param svgRes resource of SVG template
         */
        public FrameTemplate(int svgId, int ratio, int angle, byte[] svgRes) {
            mSvgId = svgId;
            mRatio = ratio;
            mAngle = angle;
            mSvgRes = svgRes;
        }

        public int mSvgId;
        public int mRatio;
        public int mAngle;
        public byte[] mSvgRes;
    }
}
