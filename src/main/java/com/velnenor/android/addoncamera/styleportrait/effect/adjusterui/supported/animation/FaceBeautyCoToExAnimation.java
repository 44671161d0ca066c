/*
 * Animates the switch from a collapsed view group to an expanded, scrollable one. init reads the
 * views and settings from a map keyed by the KEY_ constants. prepare collects the expanded
 * children, picks the child tagged with the next style (or the middle child) and builds three
 * animators. excute scrolls that child into view and plays all three animators together in one
 * AnimatorSet. clear cancels the set and restores alpha, scale and translation. The end of the
 * slide animator reports mType to the listener; if prepare did not complete, excute reports the
 * end at once without animating.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.velnenor.android.addoncamera.styleportrait.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceBeautyCoToExAnimation extends FaceBeautyAnimationBase {
    private static final String TAG = "FaceBeautyUiView";

    /**
     * Map keys read by init, expecting a ViewGroup for each view key, an Integer offset, a Boolean
     * orientation flag and a String style tag.
     */
    public static final String KEY_COLLAPSED_VIEW = "key_collapsed_view", KEY_EXPENDED_VIEW = "key_expended_view",
    KEY_NEXT_STYLE = "key_next_style", KEY_TRANSLATION_OFFSET = "key_translation_offset",
    KEY_IS_VERTICAL = "key_is_vertical";

    private ViewGroup mCoView, mExView;

    /**
     * When true, the expanded view slides along X and is scrolled as a ScrollView; when false, it
     * slides along Y and is scrolled as a HorizontalScrollView.
     */
    private boolean mIsVertical = false;

    private String mNextStyle;

    /**
     * Filled by prepare with every child of the style_content container, in layout order.
     */
    private ArrayList<View> mExViews = new ArrayList<View>();

    /**
     * Only holder of the three animators; excute registers and starts them, and clear cancels
     * them.
     */
    private AnimatorSet mAnimationSet = new AnimatorSet();

    private ObjectAnimator mCoFadeOutAnimator, mTranslateAnimator, mScaleUpAnimator;

    /**
     * Starting translation in pixels for the expanded view's slide; init and prepare both reject
     * zero, so the slide always covers some distance.
     */
    private int mExOffset = 0;

    private int mExAmStartCount = 0;

    private int mExAmEndCount = 0;

    private int mExChildCount = 0;

    /**
     * Durations are in milliseconds; the selected item's scale-up uses a literal 270 ms, between
     * these two.
     */
    private static final int COLLAPSED_AM_DURATION = 200;

    private static final int EXPENDED_AM_DURATION = 300;

    private static final boolean DEBUG = false;

    /**
     * Set by clear before cancelling, so the scale-up end callback, which Android also fires on
     * cancel, can tell a cancel from a normal finish.
     */
    private boolean mIsCancelled = false;

    private static final int EXPENDED_AM_STEP = 40;

    public FaceBeautyCoToExAnimation(Context context) {
        super(context);
    }

    @Override
    public boolean init(HashMap<String, Object> viewModels) {
        // Without a map nothing can be read, so init fails and prepare has no views to work with.
        if (viewModels == null) {
            return false;
        }

        // A value of the wrong type for its key makes init return false instead of throwing.
        try {
            mExView = (ViewGroup) viewModels.get(KEY_EXPENDED_VIEW);
            mCoView = (ViewGroup) viewModels.get(KEY_COLLAPSED_VIEW);
            mExOffset = (Integer) viewModels.get(KEY_TRANSLATION_OFFSET);
            mIsVertical = (Boolean) viewModels.get(KEY_IS_VERTICAL);
            mNextStyle = (String) viewModels.get(KEY_NEXT_STYLE);
        } catch (ClassCastException e) {
            return false;
        }

        // The tag must be non-empty, because prepare and the scroll step both look the selected
        // item up by this tag.
        if (mExView == null || mCoView == null || mExOffset == 0 || TextUtils.isEmpty(mNextStyle)) {
            return false;
        }

        return true;
    }

    @Override
    public void prepare() {
        // An early return leaves mIsPrepared false, so a later excute only notifies the listener.
        if (mExView == null || mCoView == null || mExOffset == 0) {
            return;
        }

        ViewGroup scrollContent = (ViewGroup) mExView.findViewById(R.id.style_content);

        if (scrollContent == null) {
            // not init yet
            return;
        }

        // Every child is compared; if several carry the same tag, the last match wins.
        int nextStylePos = -1;
        // collect the expanded items and locate the next style
        for (int i = 0; i < scrollContent.getChildCount(); i++) {
            View v = scrollContent.getChildAt(i);
            mExViews.add(v);
            Object obj = v.getTag();
            if (obj != null && obj instanceof String && obj.equals(mNextStyle)) {
                nextStylePos = i;
            }
        }
        mExChildCount = mExViews.size();

        // Falls back to the middle index: 5 children give index 2, and 4 children also give index
        // 2.
        if (nextStylePos == -1) {
            // cannot find the view with nextStyle, just use center
            nextStylePos = scrollContent.getChildCount() / 2;
        }

        final View selectedExView = scrollContent.getChildAt(nextStylePos);

        /* co ui: fade out and scale up */
        PropertyValuesHolder coAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder coScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f);
        PropertyValuesHolder coScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f);
        // Fades the collapsed view to transparent while doubling its size.
        mCoFadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(mCoView, coAlpha, coScaleX, coScaleY);
        mCoFadeOutAnimator.setDuration(COLLAPSED_AM_DURATION);
        mCoFadeOutAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores full size and opacity once the fade ends, so the collapsed view is
                // intact when it is shown again.
                mCoView.setScaleX(1.0f);
                mCoView.setScaleY(1.0f);
                mCoView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        /* ex ui: fade in and slide from the offset to its place */
        Keyframe f1 = Keyframe.ofFloat(0f, mExOffset);
        Keyframe f2 = Keyframe.ofFloat(1f, 0.0f);

        // Keyframes go from mExOffset at fraction 0 to 0 at fraction 1, so an offset of 120 starts
        // the view 120 px away and ends it in place; the axis comes from mIsVertical despite the
        // holder's name.
        PropertyValuesHolder pvhY = PropertyValuesHolder
                .ofKeyframe((mIsVertical ? "translationX" : "translationY"), f1, f2);

        Keyframe f3 = Keyframe.ofFloat(0f, 0.0f);
        Keyframe f4 = Keyframe.ofFloat(1f, 1.0f);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder
                .ofKeyframe("alpha", f3, f4);
        mTranslateAnimator = ObjectAnimator.ofPropertyValuesHolder(mExView, pvhY, pvhAlpha);

        mTranslateAnimator.setDuration(EXPENDED_AM_DURATION);
        // Starts slowly and speeds up, so most of the travel happens late in the 300 ms.
        mTranslateAnimator.setInterpolator(new AccelerateInterpolator());
        mTranslateAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (mExView != null) {
                    // The expanded view becomes visible only once the slide starts, so it can stay
                    // hidden until then.
                    mExView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only this animator notifies the listener; at 300 ms it runs longest, so its end
                // marks the end of the whole set. Cancelling through clear also triggers this end
                // callback.
                if (mEndListener != null) {
                    mEndListener.onFaceBeautyAnimationEnd(mType);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        /* ex selected style animation */
        PropertyValuesHolder exScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f);
        PropertyValuesHolder exScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f);
        // Enlarges the chosen style item by 10 percent in both directions.
        mScaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(selectedExView, exScaleX, exScaleY);
        mScaleUpAnimator.setDuration(270L);
        mScaleUpAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The item is marked selected as soon as the scale-up begins, not when it
                // finishes.
                selectedExView.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On a cancel the item is pinned at the final 1.1 scale, so an interrupted run
                // still shows it enlarged.
                if (mIsCancelled) {
                    selectedExView.setScaleX(1.1f);
                    selectedExView.setScaleY(1.1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        // Set only after all three animators exist, so excute never plays a missing animator.
        mIsPrepared = true;
    }

    @Override
    public void excute(boolean show) {
        if (!mIsPrepared) {
            // Unprepared runs still report an end, so a caller waiting on the listener is not left
            // hanging.
            if (mEndListener != null) {
                mEndListener.onFaceBeautyAnimationEnd(mType);
            }
            return;
        }

        // fit precise position
        scrollExpendedItemToCenter();

        // Each play(...).with(mCoFadeOutAnimator) ties the animator to the fade's start, so all
        // three begin together; the smooth scroll requested just above runs alongside them.
        mAnimationSet.play(mCoFadeOutAnimator);
        mAnimationSet.play(mTranslateAnimator).with(mCoFadeOutAnimator);
        mAnimationSet.play(mScaleUpAnimator).with(mCoFadeOutAnimator);
        mAnimationSet.start();
    }

    @Override
    public void clear() {
        // Must be set before cancel, because the cancel fires the scale-up end callback
        // synchronously.
        mIsCancelled = true;
        mAnimationSet.cancel();
        if (mExViews != null) {
            mExViews.clear();
        }
        reset();
    }

    /**
     * Returns the collapsed view's alpha and the expanded views' alpha, scale and slide axis to
     * their resting values; only the axis in use for the current orientation is reset.
     */
    private void reset() {
        if (mCoView != null) {
            mCoView.setAlpha(1.0f);
        }
        if (mExViews != null) {
            for (int i = 0; i < mExViews.size(); i++) {
                View v = mExViews.get(i);
                v.setAlpha(1.0f);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                if (mIsVertical) {
                    v.setTranslationX(0.0f);
                } else {
                    v.setTranslationY(0.0f);
                }
            }
        }

        if (mExView != null) {
            mExView.setAlpha(1.0f);
            if (mIsVertical) {
                mExView.setTranslationX(0.0f);
            } else {
                mExView.setTranslationY(0.0f);
            }
        }
    }

    /**
     * Estimates the selected item's position by assuming equally sized children after a leading
     * padding. If the item lies outside the visible window, it smooth-scrolls by the distance
     * between the window centre and the item centre, clamped so the scroll stays within the
     * content.
     */
    private void scrollExpendedItemToCenter() {
        if (mExView == null) {
            return;
        }
        ViewGroup scrollContent = (ViewGroup) mExView.findViewById(R.id.style_content);
        if (scrollContent == null) {
            return;
        }

        View v = scrollContent.findViewWithTag(mNextStyle);
        // The index drives the position estimate; the null check after it stops the method when no
        // child has the tag.
        int nextStylePos = scrollContent.indexOfChild(v);

        if (v == null) {
            return;
        }

        int contentWidth = mExView.getWidth();
        int contentHeight = mExView.getHeight();

        int vWidth = v.getWidth();
        int vHeight = v.getHeight();

        int parentWidth = scrollContent.getWidth();
        int parentHeight = scrollContent.getHeight();

        // A width of zero means no layout has happened yet; measure(0, 0) passes an unspecified
        // spec, so the views report their own desired sizes instead.
        if (contentWidth == 0) {
            mExView.measure(0, 0);
            scrollContent.measure(0, 0);
            v.measure(0, 0);

            contentWidth = mExView.getMeasuredWidth();
            contentHeight = mExView.getMeasuredHeight();

            vWidth = v.getMeasuredWidth();
            vHeight = v.getMeasuredHeight();

            parentWidth = scrollContent.getMeasuredWidth();
            parentHeight = scrollContent.getMeasuredHeight();
        }

        // scroll the item towards the center, clamped to the content bounds
        if (mIsVertical) {
            int paddingTop = mContext.getResources().getDimensionPixelSize(
                    R.dimen.facebeauty_expended_item_padding);
            int contentScrollY = mExView.getScrollY();
            int contentBottom = contentScrollY + contentHeight;

            // For example, padding 10, index 3 and item height 50 give vStart 160 and vEnd 210.
            int vStart = paddingTop + nextStylePos * vHeight;
            int vEnd = vStart + vHeight;

            int contentCenter = contentScrollY + contentHeight / 2;
            int vCenter = vStart + vHeight / 2;

            // The scroll step is the gap between the two centres, whichever side the item is on.
            int distant = Math.abs(contentCenter - vCenter);

            if (mExView instanceof ScrollView) {
                // For an item above the window, the scroll goes up by distant but never past the
                // top. With scrollY 100, window height 200 (centre 200) and an item spanning 60 to
                // 100 (centre 80), distant is 120, which exceeds 100, so it scrolls by -100.
                if (vStart < contentScrollY) {
                    if (distant < contentScrollY) {
                        ((ScrollView) mExView).smoothScrollBy(0, -distant);
                    } else {
                        ((ScrollView) mExView).smoothScrollBy(0, -contentScrollY);
                    }
                }

                // For an item below the window, the scroll goes down by distant, capped at the
                // content height left below the window's bottom edge.
                if (vEnd > contentBottom) {
                    if (distant < parentHeight - contentBottom) {
                        ((ScrollView) mExView).smoothScrollBy(0, distant);
                    } else {
                        ((ScrollView) mExView).smoothScrollBy(0, parentHeight - contentBottom);
                    }
                }
            }
        } else {
            // Mirrors the vertical case along X, using the horizontal item padding and the scroll
            // view's scrollX.
            int paddingLeft = mContext.getResources().getDimensionPixelSize(
                    R.dimen.facebeauty_h_expended_item_padding);
            int contentScrollX = mExView.getScrollX();
            int contentRight = contentScrollX + contentWidth;

            int vStart = paddingLeft + nextStylePos * vWidth;
            int vEnd = vStart + vWidth;

            int contentCenter = contentScrollX + contentWidth / 2;
            int vCenter = vStart + vWidth / 2;

            int distant = Math.abs(contentCenter - vCenter);

            if (mExView instanceof HorizontalScrollView) {
                // An item left of the window scrolls left by distant, but never past scrollX 0.
                if (vStart < contentScrollX) {
                    if (distant < contentScrollX) {
                        ((HorizontalScrollView) mExView).smoothScrollBy(-distant, 0);
                    } else {
                        ((HorizontalScrollView) mExView).smoothScrollBy(-contentScrollX, 0);
                    }
                }

                // An item right of the window scrolls right by distant, capped at the content
                // width left beyond the window's right edge.
                if (vEnd > contentRight) {
                    if (distant < parentWidth - contentRight) {
                        ((HorizontalScrollView) mExView).smoothScrollBy(distant, 0);
                    } else {
                        ((HorizontalScrollView) mExView).smoothScrollBy(parentWidth - contentRight, 0);
                    }
                }
            }
        }
    }
}
