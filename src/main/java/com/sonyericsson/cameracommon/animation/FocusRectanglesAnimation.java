/*
 * Plays the two view animations of a focus indicator: a pulse that shrinks and brightens the view
 * into place, and a fade that ends with the view hidden. Both durations are read once from integer
 * resources in the constructor, so later resource changes need a new instance.
 */
package com.sonyericsson.cameracommon.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.sonyericsson.cameracommon.R;

/**
 * The animations of the focus indicator: a focus-in pulse on success, a fade-out on failure.
 */
public class FocusRectanglesAnimation {
    private final long mFocusInDuration;
    private final long mFadeOutDuration;

    public FocusRectanglesAnimation(Activity activity) {
        mFocusInDuration = activity.getResources().getInteger(
                R.integer.focus_indicator_animation_focusin_duration);
        mFadeOutDuration = activity.getResources().getInteger(
                R.integer.focus_indicator_animation_fadeout_duration);
    }

    public void playAfFocusInAnimationSingle(View view) {
        view.setVisibility(View.VISIBLE);
        // Passing true makes the scale and the alpha share one interpolator, and setDuration on
        // the set drives both children over the same span.
        AnimationSet set = new AnimationSet(true);
        // Scales from 120% down to 100% around the view's centre (0.5 of its own width and
        // height), so the indicator settles inward.
        set.addAnimation(new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0.5f, 1f));
        set.setDuration(mFocusInDuration);
        view.startAnimation(set);
    }

    public void playAfFadeOutAnimationSingle(final View view) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(mFadeOutDuration);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once a view animation ends, the view is drawn at full opacity again, so hiding
                // it here keeps the faded indicator from reappearing.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }
}
