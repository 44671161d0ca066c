/*
 * Animates the switch from the expanded style list to the collapsed one. The expanded view slides
 * sideways and fades, the collapsed view fades in while shrinking from double size, the newly
 * chosen item scales up and becomes selected, and the previous item scales back down. init()
 * stores the views, offset, orientation and next style in fields. prepare() builds the individual
 * animators and sets mIsPrepared only when the expanded view has a style_content child, then
 * excute() joins them into one AnimatorSet and starts it. clear() cancels the set and restores
 * view properties.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.velnenor.android.addoncamera.styleportrait.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Animation from the expanded style list to the collapsed one
 */
public class FaceBeautyExToCoAnimation extends FaceBeautyAnimationBase {

    private static final String TAG = FaceBeautyExToCoAnimation.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final int COLLAPSED_AM_DURATION = 300;

    private static final int EXPENDED_AM_DURATION = 300;

    private static final int EXPENDED_AM_STEP = 40;

    private ViewGroup mExView;
    private ViewGroup mCoView;

    /**
     * The item being selected and the item being deselected; either may be null after init().
     */
    private View mNextV;
    private View mPreviousV;

    /**
     * Children of the expanded list's content view, collected in prepare() and used by reset().
     */
    private ArrayList<View> mExViews = new ArrayList<View>();

    private ArrayList<ValueAnimator> mExAnimationSet = new ArrayList<ValueAnimator>();

    private AnimatorSet mAnimationSet = new AnimatorSet();

    private boolean mIsVertical = false;
    private int mExOffset = 0;

    // animator for collapsed view
    private ObjectAnimator mCoFadeInAnimator;

    // animator for expanded view
    private ObjectAnimator mTranslateAnimator;

    private ObjectAnimator mScaleUpAnimator;

    private ObjectAnimator mScaleDownAnimator;

    // scale animation for selected item
    private Animation mScaleDownAnimation;
    private Animation mScaleUpAnimation;

    private String mNextStyle;

    private int mExAmEndCount = 0;
    private int mExChildCount = 0;


    // keys of init parameters
    public static final String KEY_EXPENDED_VIEW = "key_expended_view";
    public static final String KEY_COLLAPSED_VIEW = "key_collapsed_view";
    public static final String KEY_TRANSLATION_OFFSET = "key_translation_offset";
    public static final String KEY_IS_VERTICAL = "key_is_vertical";
    public static final String KEY_NEXT_VIEW = "key_next_view";
    public static final String KEY_PREVIOUS_VIEW = "key_previous_view";
    public static final String KEY_NEXT_STYLE = "key_next_style";


    /**
     * Constructor.
     *
     * @param c context
     */
    public FaceBeautyExToCoAnimation(Context c) {
        super(c);
    }

    @Override
    public boolean init(HashMap<String, Object> params) {
        // Needs both list views, a non-zero offset and a non-empty next style; the previous and
        // next items are optional. A value of the wrong type causes ClassCastException and a false
        // result.
        boolean ret = false;
        if (params == null) {
            return ret;
        }
        try {
            mExView = (ViewGroup) params.get(KEY_EXPENDED_VIEW);
            mCoView = (ViewGroup) params.get(KEY_COLLAPSED_VIEW);
            mExOffset = (Integer) params.get(KEY_TRANSLATION_OFFSET);
            mIsVertical = (Boolean) params.get(KEY_IS_VERTICAL);
            mPreviousV = (View) params.get(KEY_PREVIOUS_VIEW);
            mNextV = (View) params.get(KEY_NEXT_VIEW);
            mNextStyle = (String) params.get(KEY_NEXT_STYLE);
            ret = mExView != null && mCoView != null && mExOffset != 0
                    && !TextUtils.isEmpty(mNextStyle);
        } catch (ClassCastException e) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void prepare() {
        // Checks the same fields as init() except the style, so a failed init leaves mIsPrepared
        // false.
        if (mExView == null || mCoView == null || mExOffset == 0) {
            return;
        }

        //Summon item animation
        PropertyValuesHolder vScaleUp1 = PropertyValuesHolder.ofFloat(
                "scaleX", 1.0f, 1.1f);
        PropertyValuesHolder vScaleUp2 = PropertyValuesHolder.ofFloat(
                "scaleY", 1.0f, 1.1f);
        mScaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mNextV, vScaleUp1, vScaleUp2);
        mScaleUpAnimator.setDuration(150);
        mScaleUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                mNextV.setSelected(true);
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

        //Dismiss item animation
        PropertyValuesHolder vScaleDown1 = PropertyValuesHolder.ofFloat(
                "scaleX", 1.1f, 1.0f);
        PropertyValuesHolder vScaleDown2 = PropertyValuesHolder.ofFloat(
                "scaleY", 1.1f, 1.0f);
        mScaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mPreviousV, vScaleDown1, vScaleDown2);
        mScaleDownAnimator.setDuration(150);
        mScaleDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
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


        // The prepared state depends on finding this content view. Without it no list animators
        // exist, and excute() only reports the end.
        ViewGroup content = (ViewGroup) mExView.findViewById(R.id.style_content);
        if (content != null) {
            int childCount = content.getChildCount();
            int selectedIndex = -1;
            for (int i = 0; i < content.getChildCount(); i++) {
                View iv = content.getChildAt(i);
                mExViews.add(iv);
                Object tag = iv.getTag();
                // The child whose String tag equals the next style name becomes selectedIndex;
                // with no match, the middle index childCount / 2 is used.
                if (tag != null && tag instanceof String && tag.equals(mNextStyle)) {
                    selectedIndex = i;
                }

            }
            mExChildCount = mExViews.size();
            int center = (selectedIndex == -1 ? childCount / 2 : selectedIndex );
            // Translation runs out to mExOffset at the halfway fraction and back to 0, across the
            // list axis: translationX when vertical, translationY otherwise. With the accelerate
            // interpolator the fraction 0.5 is reached at about 212 ms of 300, so an offset of 40
            // px peaks there.
            Keyframe kf0 = Keyframe.ofFloat(0, 0);
            Keyframe kf1 = Keyframe.ofFloat(0.5f, mExOffset);
            Keyframe kf2 = Keyframe.ofFloat(1, 0);
            PropertyValuesHolder vTran =
                    PropertyValuesHolder.ofKeyframe(
                            mIsVertical ? "translationX" : "translationY", kf0, kf1, kf2);
            // Alpha reaches 0 at the same halfway point and stays there, so the translation
            // returns to 0 while the view is invisible.
            Keyframe kfAlpha0 = Keyframe.ofFloat(0, 1.0f);
            Keyframe kfAlpha1 = Keyframe.ofFloat(0.5f, 0);
            Keyframe kfAlpha2 = Keyframe.ofFloat(1, 0);
            PropertyValuesHolder vAlpha = PropertyValuesHolder.ofKeyframe("alpha", kfAlpha0,
                    kfAlpha1, kfAlpha2);
            mTranslateAnimator = ObjectAnimator.ofPropertyValuesHolder(mExView, vTran, vAlpha);
            mTranslateAnimator.setDuration(EXPENDED_AM_DURATION);
            mTranslateAnimator.setInterpolator(new AccelerateInterpolator());
            mTranslateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Completion is reported only from this animator, which starts with the
                    // collapsed fade-in and lasts the same 300 ms.
                    if (mEndListener != null) {
                        mEndListener.onFaceBeautyAnimationEnd(mType);
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

            // The collapsed view fades from alpha 0 to 1 while shrinking from twice its size to
            // normal over 300 ms.
            PropertyValuesHolder vAlphaCo = PropertyValuesHolder.ofFloat(
                    "alpha", 0.0f, 1f);
            PropertyValuesHolder vScaleCo1 = PropertyValuesHolder.ofFloat(
                    "scaleX", 2.0f, 1f);
            PropertyValuesHolder vScaleCo2 = PropertyValuesHolder.ofFloat(
                    "scaleY", 2.0f, 1f);
            mCoFadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    mCoView, vAlphaCo, vScaleCo1, vScaleCo2);
            mCoFadeInAnimator.setDuration(EXPENDED_AM_DURATION);
            mCoFadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // Visibility is set on the animator's own target, which is the collapsed view.
                    if (arg0 instanceof  ObjectAnimator) {
                        ((View) ((ObjectAnimator) arg0).getTarget()).setVisibility(View.VISIBLE);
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
            mIsPrepared = true;
        }
    }

    @Override
    public void excute(boolean instant) {
        // Without prepare(), the end listener fires at once so the caller still proceeds.
        if (!mIsPrepared) {
            if (mEndListener != null) {
                mEndListener.onFaceBeautyAnimationEnd(mType);
            }
        } else {
            // The set is assembled here rather than in prepare(). Every animator is tied to the
            // collapsed fade-in so all start together, and a scale animator is added only when its
            // item is non-null.
            mAnimationSet.play(mCoFadeInAnimator);
            mAnimationSet.play(mTranslateAnimator).with(mCoFadeInAnimator);
            if (mPreviousV != null) {
                // The previous item loses its selected state before the set starts, while the new
                // item gains it when its scale-up starts.
                mPreviousV.setSelected(false);
                mAnimationSet.play(mScaleDownAnimator).with(mCoFadeInAnimator);
            }
            if (mNextV != null) {
                mAnimationSet.play(mScaleUpAnimator).with(mCoFadeInAnimator);
            }
            mAnimationSet.start();
        }
    }

    @Override
    public void clear() {
        // The set is cancelled before reset() so that running animators stop before properties are
        // restored.
        mAnimationSet.cancel();
        if (mExViews != null) {
            mExViews.clear();
        }
        reset();

    }

    /**
     * Sets the collapsed view back to alpha 1 and scale 1, and the expanded view to alpha 1 and
     * zero translation on the same axis the translate animator used.
     */
    private void reset() {
        //reset ui
        if (mCoView != null) {
            mCoView.setAlpha(1);
            mCoView.setScaleX(1);
            mCoView.setScaleY(1);
        }
        if (mExViews != null) {
            for (int i = 0; i < mExViews.size(); i++) {
                View v = mExViews.get(i);
                v.setAlpha(1f);
                if (mIsVertical) {
                    v.setTranslationX(0);
                } else {
                    v.setTranslationY(0);
                }
            }
        }

        if (mExView != null) {
            mExView.setAlpha(1f);
            if (mIsVertical) {
                mExView.setTranslationX(0);
            } else {
                mExView.setTranslationY(0);
            }
        }
    }
}
