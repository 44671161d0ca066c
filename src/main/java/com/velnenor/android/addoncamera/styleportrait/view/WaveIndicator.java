/*
 * Drives a four-part loading animation from keyframe arrays. init builds four Node objects; each
 * holds a chain of alpha segments for an inner view and a chain of scale segments for that view's
 * container. startAnim binds each Node to a pair of child views found by ID and starts both
 * chains. Each segment's end listener starts the next one, and after the last segment both views
 * are hidden. stopAnim sets a flag that only the alpha chain checks, so alpha stops advancing
 * while the scale chains still run to their end.
 */
package com.velnenor.android.addoncamera.styleportrait.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.velnenor.android.addoncamera.styleportrait.R;

/**
 * A custom progress indicator made of animated wave nodes.
 */
public class WaveIndicator extends RelativeLayout {

    /**
     * Number of Node instances; init fills every slot and startAnim uses indices 0 to 3.
     */
    private static final int NODE_MAX = 4;

    /**
     * Node.
     */
    public static class Node {

        /**
         * Length of one keyframe tick in milliseconds; each segment's duration is this value times
         * the gap between two consecutive time entries.
         */
        private static long frame_msec = 15;
        private View mView;
        private View mContainer;
        private AlphaAnimation[] mAlphaAnims;
        private ScaleAnimation[] mScaleAnims;
        /**
         * Index of the alpha segment now playing; it moves in step with alphaNum, so the modulo in
         * the listener never wraps.
         */
        private int mCurrentAlphaAnim = 0;
        private int mCurrentScaleAnim = 0;
        /**
         * Set by stopAnim and cleared by startAnim; only the alpha listener reads it.
         */
        private boolean mStopFlag = false;
        /**
         * Count of finished alpha segments since the last startAnim; reaching the array length
         * ends the chain.
         */
        private int alphaNum = 0;
        private int scaleNum = 0;

        private Animation.AnimationListener mAlphaAnimListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When stopped, the next segment is not started, so the alpha chain halts after
                // the segment that just ended and visibility is left unchanged.
                if (!mStopFlag) {
                    alphaNum++;
                    // After the last segment the inner view and its container are both hidden;
                    // with three segments this happens on the third end event.
                    if (alphaNum >= mAlphaAnims.length) {
                        mView.setVisibility(View.INVISIBLE);
                        mContainer.setVisibility(View.INVISIBLE);
                    } else {
                        // The index advances to the next segment.
                        mCurrentAlphaAnim = ++mCurrentAlphaAnim % mAlphaAnims.length;
                        mView.startAnimation(mAlphaAnims[mCurrentAlphaAnim]);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        private Animation.AnimationListener mScaleAnimListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Unlike the alpha listener, this one does not check mStopFlag, so a started scale
                // chain runs through all its segments.
                scaleNum++;
                if (scaleNum >= mScaleAnims.length) {
                    mView.setVisibility(View.INVISIBLE);
                    mContainer.setVisibility(View.INVISIBLE);
                } else {
                    mCurrentScaleAnim = ++mCurrentScaleAnim % mScaleAnims.length;
                    mContainer.startAnimation(mScaleAnims[mCurrentScaleAnim]);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        /**
         * Create node.
         * @param alphaTimes alpha times.
         * @param alphas alpha values.
         * @param scaleTimes scale times.
         * @param scales scale values.
         * @return node.
         */
        public static Node create(int[] alphaTimes, float[] alphas, int[] scaleTimes, float[]scales){
            Node ret = new Node();
            ret.createAnim(alphaTimes, alphas, scaleTimes,scales);
            return ret;
        }

        /**
         * Segment i animates from value i to value i+1, so alphas needs at least alphaTimes.length
         * + 1 entries and scales at least scaleTimes.length + 1, or the array read throws. Time
         * entries are cumulative ticks, and each duration is the gap to the previous entry, with
         * the first counted from 0.
         */
        private void createAnim(int[] alphaTimes, float[] alphas, int[] scaleTimes, float[] scales) {
            mScaleAnims = new ScaleAnimation[scaleTimes.length];
            mAlphaAnims = new AlphaAnimation[alphaTimes.length];
            for(int i = 0;i < alphaTimes.length;i++){
                AlphaAnimation alphaAnimation = new AlphaAnimation(alphas[i], alphas[i+1]);
                alphaAnimation.setAnimationListener(mAlphaAnimListener);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                // Example: the node at index 1 uses {11, 14, 17}, giving 15*11 = 165 ms and then
                // 15*3 = 45 ms twice; equal neighbours such as 25, 25 give a 0 ms segment.
                alphaAnimation.setDuration(frame_msec * (alphaTimes[i] - ((i > 0) ? alphaTimes[i-1] : 0)));
                mAlphaAnims[i] = alphaAnimation;
            }
            for(int i = 0;i < scaleTimes.length;i++){
                // Scales x and y by the same factors about the view's centre, since both pivots
                // are 0.5 relative to the view itself.
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        scales[i],
                        scales[i+1],
                        scales[i],
                        scales[i+1],
                        ScaleAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF,
                        0.5f);
                scaleAnimation.setAnimationListener(mScaleAnimListener);
                scaleAnimation.setInterpolator(new LinearInterpolator());
                scaleAnimation.setDuration(frame_msec * (scaleTimes[i] - ((i > 0) ? scaleTimes[i-1] : 0)));
                mScaleAnims[i] = scaleAnimation;
            }
        }

        /**
         * Start animation.
         * @param view animated view.
         * @param container container view.
         */
        public void startAnim(View view, View container) {
            // Counters and indices are reset so a node can be restarted; the scale chain runs on
            // the container and the alpha chain on the inner view, both from segment 0.
            alphaNum = 0;
            scaleNum = 0;
            mView = view;
            mContainer = container;
            mCurrentScaleAnim = 0;
            mCurrentAlphaAnim = 0;
            mContainer.startAnimation(mScaleAnims[mCurrentScaleAnim]);
            mView.startAnimation(mAlphaAnims[mCurrentAlphaAnim]);
            mStopFlag = false;
        }

        /**
         * Stop animation.
         */
        public void stopAnim() {
            mStopFlag = true;
        }

    }

    private boolean mInited = false;
    /**
     * Filled once by init; startAnim pairs each entry with a fixed pair of child IDs.
     */
    private Node[] mNodes = new Node[NODE_MAX];

    /**
     * Constractor.
     * @param context Context.
     * @param attrs AttributeSet.
     * @param defStyle Style.
     */
    public WaveIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Constractor.
     * @param context Context.
     */
    public WaveIndicator(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constractor used when inflating from XML.
     *
     * @param context activity context
     * @param attrs XML member variables
     */
    public WaveIndicator(Context context, AttributeSet attrs) {
        // This delegates to the three-argument constructor, which already calls init; the mInited
        // guard makes this second call do nothing.
        this(context, attrs, 0);
        init(context);
    }

    /**
     * Each node's time arrays hold cumulative ticks, and its value arrays hold one more entry than
     * the matching time array. For example, the node at index 3 fades alpha from 0 to 1 over 150
     * ms and from 1 to 0 over 375 ms. Meanwhile its container holds scale 1 for 150 ms, then grows
     * from 1 to 5 over the same 375 ms. The last segment of each chain lasts 0 ms.
     */
    private void init(Context context) {
        if (!mInited) {
            int[] node1_1_alphaTimes = {3, 7};
            float[] node1_1_alphas = {1, 0, 0};
            int[] node1_1_scaleTimes = {0, 3, 8};
            float[] node1_1_scales = {1, 1, 1, 1};
            mNodes[0] = Node.create(node1_1_alphaTimes, node1_1_alphas, node1_1_scaleTimes,
                    node1_1_scales);
            int[] node1_2_alphaTimes = {11, 14, 17};
            float[] node1_2_alphas = {0, 0, 1, 0};
            int[] node1_2_scaleTimes = {0, 3, 8};
            float[] node1_2_scales = {1, 1, 1, 1};
            mNodes[1] = Node.create(node1_2_alphaTimes, node1_2_alphas, node1_2_scaleTimes,
                    node1_2_scales);
            int[] node2_1_alphaTimes = {0, 25, 25};
            float[] node2_1_alphas = {0, 1, 0, 0};
            int[] node2_1_scaleTimes = {25, 25, 25}; // img x5
            float[] node2_1_scales = {1, 5, 5, 5};
            mNodes[2] = Node.create(node2_1_alphaTimes, node2_1_alphas, node2_1_scaleTimes,
                    node2_1_scales);
            int[] node2_2_alphaTimes = {10, 35, 35};
            float[] node2_2_alphas = {0, 1, 0, 0};
            int[] node2_2_scaleTimes = {10, 35, 35}; // img x5
            float[] node2_2_scales = {1, 1, 5, 5};
            mNodes[3] = Node.create(node2_2_alphaTimes, node2_2_alphas, node2_2_scaleTimes,
                    node2_2_scales);
            mInited = true;
        }
    }

    /**
     * Start animation.
     */
    public void startAnim() {
        // Requires child views with these IDs in this layout; a missing one gives null, and
        // Node.startAnim then throws when it starts an animation on it.
        mNodes[0].startAnim(findViewById(R.id.load1_1), findViewById(R.id.container1_1));
        mNodes[1].startAnim(findViewById(R.id.load1_2), findViewById(R.id.container1_2));
        mNodes[2].startAnim(findViewById(R.id.load2_1), findViewById(R.id.container2_1));
        mNodes[3].startAnim(findViewById(R.id.load2_2), findViewById(R.id.container2_2));
    }

    /**
     * Stop animation.
     */
    public void stopAnim() {
        // Sets every node's stop flag; only the alpha chains react to it.
        for (Node node : mNodes) {
            node.stopAnim();
        }
    }

}
