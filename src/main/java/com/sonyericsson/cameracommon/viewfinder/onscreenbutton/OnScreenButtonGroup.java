/*
 * Drives a main and a sub on-screen button from one ButtonType each. apply sets a button's
 * listener, icon, visibility and optional rotation from its type. Listeners are kept per type, not
 * per button, so switching a button's type also switches its listener, and setListener updates
 * whichever button shows that type now. Both buttons start as NONE, that is, gone.
 */
package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.sonyericsson.cameracommon.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The main and the sub camera button; each shows a button type, whose listener hears its touches.
 */
public class OnScreenButtonGroup {

    public enum ButtonType {
        CAPTURE(R.drawable.cam_capture_button_photo_icn),
        SELFTIMER_INSTANT(R.drawable.cam_selftimer_shutter_button_05sec_icn),
        SELFTIMER_SHORT(R.drawable.cam_selftimer_shutter_button_2sec_icn),
        SELFTIMER_LONG(R.drawable.cam_selftimer_shutter_button_10sec_icn),
        /** Starts and stops a video recording. */
        RECORD(R.drawable.cam_capture_button_small_video_icn),
        /** In place but not shown. */
        HIDDEN(0),
        /** No button. */
        NONE(0);

        /**
         * An icon id of 0 means no drawable, so apply clears the image instead of loading a
         * resource.
         */
        private final int mIconId;

        ButtonType(int iconId) {
            mIconId = iconId;
        }

        public int getIconId() {
            return mIconId;
        }
    }

    private final View mGroupView;
    private final OnScreenButton mMain;
    private final OnScreenButton mSub;
    /**
     * A type with no listener stored gives null, which apply sets on the button and so detaches
     * its previous listener.
     */
    private final Map<ButtonType, OnScreenButtonListener> mListeners =
            new EnumMap<ButtonType, OnScreenButtonListener>(ButtonType.class);
    private ButtonType mMainType = ButtonType.NONE;
    private ButtonType mSubType = ButtonType.NONE;

    public OnScreenButtonGroup(View groupView, OnScreenButton main, OnScreenButton sub) {
        mGroupView = groupView;
        mMain = main;
        mSub = sub;
        // Both buttons are applied as NONE at rotation 0, so they start gone.
        apply(mMain, mMainType, 0, true);
        apply(mSub, mSubType, 0, true);
    }

    public View getView() {
        return mGroupView;
    }

    public ButtonType getMainType() {
        return mMainType;
    }

    public void setListener(ButtonType type, OnScreenButtonListener listener) {
        mListeners.put(type, listener);
        // If both buttons show the same type, they share the same listener.
        if (mMainType == type) {
            mMain.setListener(listener);
        }
        if (mSubType == type) {
            mSub.setListener(listener);
        }
    }

    public void setMain(ButtonType type) {
        // Orientation 0 with rotation on resets the rotation to 0 degrees.
        setMain(type, 0, true);
    }

    public void setMain(ButtonType type, int orientation, boolean isRotatable) {
        mMainType = type;
        apply(mMain, type, orientation, isRotatable);
    }

    public void setSub(ButtonType type) {
        setSub(type, 0, true);
    }

    public void setSub(ButtonType type, int orientation, boolean isRotatable) {
        mSubType = type;
        apply(mSub, type, orientation, isRotatable);
    }

    private void apply(OnScreenButton button, ButtonType type, int orientation,
            boolean isRotatable) {
        // A null button is skipped, so a group may be built with only one button.
        if (button == null) {
            return;
        }
        button.setListener(mListeners.get(type));
        if (type.getIconId() != 0) {
            button.setImageResource(type.getIconId());
        } else {
            button.setImageDrawable(null);
        }
        // NONE makes the button GONE and frees its space, HIDDEN makes it INVISIBLE and keeps its
        // space, and every other type is shown.
        button.setVisibility(type == ButtonType.NONE ? View.GONE
                : type == ButtonType.HIDDEN ? View.INVISIBLE : View.VISIBLE);
        if (isRotatable) {
            // Orientation 1 turns the button -90 degrees and any other value gives 0. With
            // isRotatable false, the earlier rotation stays.
            button.setRotation(orientation == 1 ? -90f : 0f);
        }
    }

    /** The sub button is activated while a recording runs: its art then reads Stop. */
    public void setRecording(boolean recording) {
        if (mSub != null) {
            mSub.setActivated(recording);
        }
    }

    /** Restarts the blink of the buttons (during a recording). */
    public void restartAnimation() {
        // One blink: from full opacity to half over 500 ms and back once (repeat count 1 with
        // REVERSE), 1000 ms in all. Only the main button blinks, and only when it is visible.
        Animation blink = new AlphaAnimation(1f, 0.5f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(1);
        if (mMain != null && mMain.getVisibility() == View.VISIBLE) {
            mMain.startAnimation(blink);
        }
    }
}
