/*
 * Animates a collapsed row of dots one step toward a target child. init() stores the parent,
 * current and target views, text view, bitmap, title and orientation in fields, and prepare()
 * reads them to build one AnimatorSet. In that set, the parent's bounds slide by one
 * dimension-resource step, chosen dots fade to new alpha levels, and the label fades out and back
 * in with the new title. init() must run before prepare(). excute() starts the set only once
 * prepare() has set mIsPrepared; otherwise it reports completion at once, and clear() cancels the
 * set.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.velnenor.android.addoncamera.styleportrait.R;

import java.util.HashMap;

/**
 * Animation that moves the collapsed dot list from the current item to the target item.
 */
public class FaceBeautyCollapsedListAnimation extends FaceBeautyAnimationBase {

    private static final String TAG = FaceBeautyCollapsedListAnimation.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final int COLLAPSED_AM_DURATION = 300;

    /**
     * Number of dots under the text
     */
    public static final int COUNT_OF_DOT_UNDER_TEXT = 5;

    /**
     * Offsets used in prepare() to find the dots whose alpha changes: past the
     * COUNT_OF_DOT_UNDER_TEXT window, opaqueDotCout dots (5 horizontal, 3 vertical) and then
     * DIM_DOT_COUNT dots are skipped to reach the edge dot.
     */
    public static final int OPAQUE_DOT_COUNT_H = 5;
    public static final int OPAQUE_DOT_COUNT_V = 3;
    public static final int DIM_DOT_COUNT = 2;

    /**
     * Alpha values named by the levelXToY indices in prepare(): a dot going from level 2 to 3 is
     * animated to DOT_ALPHA_LEVEL_3, one going from 1 to 0 to DOT_ALPHA_LEVEL_0, and so on.
     */
    public static final float DOT_ALPHA_LEVEL_3 = 1.0f;
    public static final float DOT_ALPHA_LEVEL_2 = 0.5f;
    public static final float DOT_ALPHA_LEVEL_1 = 0.2f;
    public static final float DOT_ALPHA_LEVEL_0 = 0.0f;

    /**
     * One set that prepare() fills and excute() starts; each dot and text-fade-out animator is
     * tied to the list animator with with(), so they all start together.
     */
    private AnimatorSet mAnimationSet = new AnimatorSet();

    private ViewGroup mParent;
    private View mCurrentV;
    private View mTargetV;
    private TextView mTextView;

    private Bitmap mTargetBitmap;
    /**
     * Chooses the axis: true moves the parent's top and bottom, false its left and right; it also
     * reverses the text slide direction.
     */
    private boolean mIsVertical = false;
    private String mTargetTitle;

    // keys of init parameters
    public static final String KEY_VIEW_PARENT = "key_view_parent";
    public static final String KEY_CURRENT_VIEW = "key_current_view";
    public static final String KEY_TARGET_VIEW = "key_target_view";
    public static final String KEY_TEXT_VIEW = "key_text_view";
    public static final String KEY_TARGET_TEXT_BITMAP = "key_target_text_bitmap";
    public static final String KEY_IS_VERTICAL = "key_is_vertical";
    public static final String KEY_TARGET_TITLE = "key_target_title";


    /**
     * Constructor.
     *
     * @param c context
     */
    public FaceBeautyCollapsedListAnimation(Context c) {
        super(c);
    }

    @Override
    public boolean init(HashMap<String, Object> params) {
        // A value of the wrong type raises ClassCastException, which yields false. Success needs
        // all four views and a bitmap that is not recycled, while the title may be null.
        boolean ret = false;
        if (params == null) {
            return ret;
        }
        try {
            mParent = (ViewGroup) params.get(KEY_VIEW_PARENT);
            mCurrentV = (View) params.get(KEY_CURRENT_VIEW);
            mTargetV = (View) params.get(KEY_TARGET_VIEW);
            mTargetBitmap = (Bitmap) params.get(KEY_TARGET_TEXT_BITMAP);
            mIsVertical = (Boolean) params.get(KEY_IS_VERTICAL);
            mTextView = (TextView) params.get(KEY_TEXT_VIEW);
            mTargetTitle = (String) params.get(KEY_TARGET_TITLE);
            ret = mParent != null
                    && mCurrentV != null
                    && mTargetV != null
                    && mTextView != null
                    && mTargetBitmap != null && !mTargetBitmap.isRecycled();
        } catch (ClassCastException e) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void prepare() {
        // Same check as init(), so without a successful init() mIsPrepared stays false and
        // excute() only reports the end.
        if (mParent == null
                || mCurrentV == null
                || mTargetV == null
                || mTextView == null
                || mTargetBitmap == null || mTargetBitmap.isRecycled()) {
            return;
        }
        int currentIndex = mParent.indexOfChild(mCurrentV);
        int targetIndex = mParent.indexOfChild(mTargetV);
        // The step moves toward the target. When the current index is below the target the step is
        // negated, e.g. current 3, target 4 and a 20 px step animates 0 to -20. An equal index
        // keeps the positive step.
        int step = mContext.getResources().getDimensionPixelSize(
                R.dimen.collapsed_facebeauty_step);
        // Bounds are captured once, so each frame sets an absolute offset from the starting
        // position instead of adding to the previous frame.
        final Rect currentRect = new Rect(mParent.getLeft(), mParent.getTop(),
                mParent.getRight(), mParent.getBottom());
        if (currentIndex < targetIndex) {
            step = -step;
        }
        ValueAnimator listAnimator = ValueAnimator.ofFloat(0, step);
        listAnimator.setTarget(mParent);
        listAnimator.setDuration(COLLAPSED_AM_DURATION);
        listAnimator.setInterpolator(new AccelerateInterpolator());
        listAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                Float value = (Float) arg0.getAnimatedValue();
                if (mIsVertical) {
                    mParent.setTop((int) (currentRect.top + value));
                    mParent.setBottom((int) (currentRect.bottom + value));
                } else {
                    mParent.setLeft((int) (currentRect.left + value));
                    mParent.setRight((int) (currentRect.right + value));
                }
            }
        });
        listAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Only the list animator reports the end; the other animators in the set finish
                // within its 300 ms.
                if (mEndListener != null) {
                    mEndListener.onFaceBeautyAnimationEnd(mType);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        mAnimationSet.play(listAnimator);
        // alpha animation
        int dotsCount = mParent.getChildCount();
        int preValidDotsCount = currentIndex;
        int i = dotsCount - preValidDotsCount - COUNT_OF_DOT_UNDER_TEXT;
        int opaqueDotCout = mIsVertical ? OPAQUE_DOT_COUNT_V : OPAQUE_DOT_COUNT_H;
        // The indices come from currentIndex and the direction. Horizontal with current 3 and a
        // negative step gives level0To1 15, level1To2 14, level2To3 13, level1To0 -4, level2To1
        // -3, level3To2 -2, level0To3 3, and level3To0 the target 4.
        int level0To1Index = step < 0 ? (currentIndex + COUNT_OF_DOT_UNDER_TEXT
                + opaqueDotCout + DIM_DOT_COUNT) : (currentIndex - opaqueDotCout
                - DIM_DOT_COUNT - 1);
        int level1To2Index = step < 0 ? (level0To1Index - 1) : (level0To1Index + 1);
        int level2To3Index = step < 0 ? (level1To2Index - 1) : (level1To2Index + 1);
        // With a positive step, current 10 and horizontal: level1To0 is 10+5+5+2-1 = 21, level2To1
        // 20, level3To2 19, level0To1 10-5-2-1 = 2, level1To2 3, level2To3 4, level0To3 14, and
        // level3To0 the target, e.g. 9.
        int level1To0Index = step < 0 ? (currentIndex - opaqueDotCout - DIM_DOT_COUNT)
                : (currentIndex + COUNT_OF_DOT_UNDER_TEXT + opaqueDotCout + DIM_DOT_COUNT - 1);
        int level2To1Index = step < 0 ? (level1To0Index + 1) : (level1To0Index - 1);
        int level3To2Index = step < 0 ? (level2To1Index + 1) : (level2To1Index - 1);
        int level0To3Index = step < 0 ? (currentIndex) : (currentIndex
                + COUNT_OF_DOT_UNDER_TEXT - 1);
        int level3To0Index = targetIndex;
        // set alpha
        if (level0To1Index >= 0 && level0To1Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level0To1Index),
                    DOT_ALPHA_LEVEL_1);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level1To2Index >= 0 && level1To2Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level1To2Index),
                    DOT_ALPHA_LEVEL_2);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level2To3Index >= 0 && level2To3Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level2To3Index),
                    DOT_ALPHA_LEVEL_3);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level1To0Index >= 0 && level1To0Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level1To0Index),
                    DOT_ALPHA_LEVEL_0);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level2To1Index >= 0 && level2To1Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level2To1Index),
                    DOT_ALPHA_LEVEL_1);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level3To2Index >= 0 && level3To2Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level3To2Index),
                    DOT_ALPHA_LEVEL_2);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level3To0Index >= 0 && level3To0Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level3To0Index),
                    DOT_ALPHA_LEVEL_0);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        if (level0To3Index >= 0 && level0To3Index < dotsCount) {
            Animator alphaAnimator = createAlphaAnimator(mParent.getChildAt(level0To3Index),
                    DOT_ALPHA_LEVEL_3);
            mAnimationSet.play(alphaAnimator).with(listAnimator);
        }

        // text animation
        int moveDistance = mTextView.getWidth();
        moveDistance = mIsVertical ? -moveDistance : moveDistance;
        PropertyValuesHolder vAlphaOut = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
        PropertyValuesHolder vTranOut = PropertyValuesHolder.ofFloat("translationX", 0,
                step > 0 ? moveDistance : -moveDistance);
        PropertyValuesHolder vscaleXOut = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder vscaleYOut = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        ObjectAnimator textFadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(mTextView,
                vAlphaOut, vTranOut, vscaleXOut, vscaleYOut);
        // Fade-out and fade-in each last 150 ms, so together they span the list's 300 ms.
        textFadeOutAnimator.setDuration(150);
        textFadeOutAnimator.setInterpolator(new AccelerateInterpolator());

        PropertyValuesHolder vAlphaIn = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f);
        PropertyValuesHolder vTranIn = PropertyValuesHolder.ofFloat("translationX", step > 0 ? -moveDistance
                : moveDistance, 0);
        PropertyValuesHolder vscaleXIn = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder vscaleYIn = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator textFadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(mTextView,
                vAlphaIn, vTranIn, vscaleXIn, vscaleYIn);
        textFadeInAnimator.setDuration(150);
        textFadeInAnimator.setInterpolator(new AccelerateInterpolator());
        textFadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                if (mTextView != null) {
                    // The title is replaced when the fade-in begins, after the fade-out has left
                    // the text at alpha 0.
                    mTextView.setText(mTargetTitle);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        // Fade-out starts with the list animator, and fade-in is chained to start after it.
        mAnimationSet.play(textFadeOutAnimator).with(listAnimator);
        mAnimationSet.play(textFadeInAnimator).after(textFadeOutAnimator);
        mIsPrepared = true;
    }

    private Animator createAlphaAnimator(View v, float targetAlpha) {
        // The start alpha is read when prepare() runs, so if a view's alpha changes before
        // excute(), the view jumps back to the value read here when the set starts.
        PropertyValuesHolder coAlpha = PropertyValuesHolder.ofFloat("alpha", v.getAlpha(),
                targetAlpha);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, coAlpha);
        anim.setDuration(COLLAPSED_AM_DURATION);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    @Override
    public void excute(boolean instant) {
        // Without prepare(), the end listener fires immediately, so a caller waiting for
        // completion still proceeds.
        if (!mIsPrepared) {
            if (mEndListener != null) {
                mEndListener.onFaceBeautyAnimationEnd(mType);
            }
        } else if (mTargetV != null
                && mCurrentV != null
                && mParent != null
                || mTextView == null) {
            mAnimationSet.start();
        }

    }

    @Override
    public void clear() {
        // Cancelling stops the list, dot and text animators together because they all belong to
        // this one set.
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
    }
}
