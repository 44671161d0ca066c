package com.velnenor.android.addoncamera.styleportrait.glview;

/**
 * The class defines a parameters relevant to the placement of objects.
 */
public class LayoutDef {

    /**
     * The LargeFrame definition.
     */
    public static class LargeFrame {

        /**
         * PI / 7.5 is 24 degrees, about 0.419 rad.
         */
        public static final float TILT_ANGLE_RAD = (float) (Math.PI / 7.5f);

    }

    /**
     * The Effect Selector definition.
     */
    public static class SelectorFrame {

        /**
         * A ratio of height to width.
         */
        public static final float HIGHT_RATIO_AGAINST_TO_LARGE_FRAME = 0.27272728f;

    }

    /**
     * The Effect Selector FrameScroller definition.
     */
    public static class SelectorFrameScroller {

        /**
         * the depth of the overlay layer.
         */
        public static final float POS_OVERLAY_Z = 0.01f;

        /**
         * the min flicking speed. px/sec
         */
        public static final float FLICTION_RATE = 300.0f;

        /**
         * get the x position of the frame when shows.
         * 
         * @param widthRatioEx aspect ratio(y-axis/x-axis)
         * @return x-axis position of the frame
         */
        public static float getShowPosX(final float widthRatioEx) {
            // Example: widthRatioEx 0.5 gives 1 - 0.5 - 0.2727 = 0.2273.
            return 1.0f - widthRatioEx - SelectorFrame.HIGHT_RATIO_AGAINST_TO_LARGE_FRAME;
        }

        /**
         * get the x position of the frame when hide.
         * 
         * @param widthRatioEx aspect ratio(y-axis/x-axis)
         * @return x-axis position of the frame
         */
        public static float getHidePosX(final float widthRatioEx) {
            // This reduces to 1.1 + HIGHT_RATIO_AGAINST_TO_LARGE_FRAME, about 1.3727, whatever
            // widthRatioEx is. It always lies beyond the show position by 2 * ratio + widthRatioEx
            // + 0.1.
            return getShowPosX(widthRatioEx) + SelectorFrame.HIGHT_RATIO_AGAINST_TO_LARGE_FRAME * 2.0f + widthRatioEx
                    + 0.1f;
        }

        /**
         * get the max offset distances for scroll.
         * 
         * @param viewHeight
         * @return pixel of offset distances
         */
        public static final float getMaxDistanceOnPixel(final float viewHeight) {
            // Example: a view 1920 px high allows 96 px of scroll offset.
            return viewHeight / 20f;
        }
    }

    public static class SelectorCloseIconScroller {

        /**
         * get the x position of the frame when shows.
         * 
         * @param widthRatioEx aspect ratio(y-axis/x-axis)
         * @param selectorFrameWidth SelectorFrame width
         * @param closeIconWidth CloseIcon width
         * @return x-axis position of the CLoseIcon
         */
        public static float getShowPosX(final float widthRatioEx, final float selectorFrameWidth,
                final float closeIconWidth) {
            // The icon's centre sits half its width left of the selector frame's left edge.
            return 1.0f - widthRatioEx - selectorFrameWidth - closeIconWidth / 2.0f;
        }

        /**
         * get the x position of the CloseIcon when hide.
         * 
         * @param widthRatioEx aspect ratio(y-axis/x-axis)
         * @param selectorFrameWidth SelectorFrame width
         * @param closeIconWidth CloseIcon width
         * @return x-axis position of the CloseIcon
         */
        public static float getHidePosX(final float widthRatioEx, final float selectorFrameWidth,
                final float closeIconWidth) {
            // This reduces to 2 + 2 * ratio - selectorFrameWidth - closeIconWidth / 2, so
            // widthRatioEx cancels out.
            return getShowPosX(widthRatioEx, selectorFrameWidth, closeIconWidth)
                    + SelectorFrame.HIGHT_RATIO_AGAINST_TO_LARGE_FRAME * 2.0f + widthRatioEx
                    + 1.0f;
        }
    }

}
