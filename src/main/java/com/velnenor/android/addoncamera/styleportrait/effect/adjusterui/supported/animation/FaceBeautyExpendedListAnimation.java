/*
 * Animates a change of selection in an expanding list. The previously selected view shrinks from
 * 1.1x to normal scale and is deselected, while the next view grows from normal scale to 1.1x and
 * is selected; both run over 300 ms in one AnimatorSet. Callers pass the two views to init, build
 * the animators with prepare, start them with excute and reset with clear. Two end flags shared by
 * the animator listeners make the inherited end listener fire once, after whichever running
 * animation finishes last. A view that is missing or skipped counts as already finished.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class FaceBeautyExpendedListAnimation extends FaceBeautyAnimationBase {
    private static final String TAG = FaceBeautyExpendedListAnimation.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int EXPENDED_AM_DURATION = 300;

    /**
     * Reused across runs: excute adds the animators to this set and clear cancels it.
     */
    private AnimatorSet mAnimationSet = new AnimatorSet();

    private View mPreviousV;
    private View mNextV;

    public static final String KEY_PREVIOUS_VIEW = "key_previous_view";
    public static final String KEY_NEXT_VIEW = "key_next_view";

    private ObjectAnimator mScaleUpAnimator;
    private ObjectAnimator mScaleDownAnimator;

    /**
     * The end listener is called only when both flags are true; they start false and clear resets
     * them.
     */
    private boolean mIsScaleUpEnd = false;
    private boolean mIsScaleDownEnd = false;

    public FaceBeautyExpendedListAnimation(Context context) {
        super(context);
    }

    @Override
    public boolean init(HashMap<String, Object> values) {
        // Returns false for a null map or for a value that is not a View; a missing view is
        // allowed and marks its half as already finished.
        boolean isInited = true;

        if (values == null) {
            isInited = false;
        } else {
            try {
                mPreviousV = (View) values.get(KEY_PREVIOUS_VIEW); // Can be null.
                mNextV = (View) values.get(KEY_NEXT_VIEW); // Can be null.
            } catch (ClassCastException e) {
                isInited = false;
                return isInited;
            }

            if (mPreviousV == null) {
                mIsScaleDownEnd = true;
            }

            if (mNextV == null) {
                mIsScaleUpEnd = true;
            }
        }

        return isInited;
    }

    @Override
    public void prepare() {
        // Scale up animation.
        PropertyValuesHolder exScaleUpX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f);
        PropertyValuesHolder exScaleUpY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f);

        // Built even when mNextV is null; excute plays this animator only when the view exists.
        mScaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(mNextV, exScaleUpX, exScaleUpY);
        mScaleUpAnimator.setDuration(EXPENDED_AM_DURATION);
        mScaleUpAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Selection is set at the start, so the view shows its selected state while it
                // grows.
                mNextV.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Nothing to do.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Whichever animator ends second sees the other's flag set and reports the end;
                // when only one animator plays, the other flag was set beforehand by init or
                // excute.
                mIsScaleUpEnd = true;
                if (mIsScaleDownEnd && mEndListener != null) {
                    mEndListener.onFaceBeautyAnimationEnd(mType);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Nothing to do.
            }
        });

        // Scale down animation.
        PropertyValuesHolder exScaleDownX = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f);
        PropertyValuesHolder exScaleDownY = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f);

        mScaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(mPreviousV, exScaleDownX,
                exScaleDownY);
        mScaleDownAnimator.setDuration(EXPENDED_AM_DURATION);
        mScaleDownAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mPreviousV.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Nothing to do.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsScaleDownEnd = true;
                if (mIsScaleUpEnd && mEndListener != null) {
                    mEndListener.onFaceBeautyAnimationEnd(mType);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Nothing to do.
            }
        });

        mIsPrepared = true;
    }

    @Override
    public void excute(boolean forced) {
        // Without prepare the animators do not exist, so the end is reported at once and nothing
        // plays.
        if (!mIsPrepared) {
            if (mEndListener != null) {
                mEndListener.onFaceBeautyAnimationEnd(mType);
            }
            return;
        }

        boolean hasAnimationExcute = false;

        // The previous view shrinks only if it is still selected, unless forced; otherwise its
        // half is marked done so the scale-up alone can finish the run.
        if (mPreviousV != null && (mPreviousV.isSelected() || forced)) {
            mAnimationSet.play(mScaleDownAnimator);
            hasAnimationExcute = true;
        } else {
            mIsScaleDownEnd = true;
        }

        // The next view grows only if it is not yet selected, unless forced; when both animators
        // play, with() starts them together.
        if (mNextV != null && (!mNextV.isSelected() || forced)) {
            if (hasAnimationExcute) {
                mAnimationSet.play(mScaleUpAnimator).with(mScaleDownAnimator);
            } else {
                mAnimationSet.play(mScaleUpAnimator);
            }
            hasAnimationExcute = true;
        } else {
            mIsScaleUpEnd = true;
        }

        if (hasAnimationExcute) {
            mAnimationSet.start();
        }

        /* No animation was started, so notify the end right away. */
        if (!hasAnimationExcute) {
            if (mEndListener != null) {
                mEndListener.onFaceBeautyAnimationEnd(mType);
            }
        }

    }

    @Override
    public void clear() {
        if (mAnimationSet != null) {
            // Cancel stops any running animators. The flags are reset afterwards and mIsPrepared
            // is cleared, so prepare must run again before excute plays anything.
            mAnimationSet.cancel();
        }
        mIsScaleUpEnd = false;
        mIsScaleDownEnd = false;
        mIsPrepared = false;
    }

}
