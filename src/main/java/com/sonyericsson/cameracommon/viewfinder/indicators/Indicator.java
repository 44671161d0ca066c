package com.sonyericsson.cameracommon.viewfinder.indicators;

import android.view.View;
import android.widget.ImageView;

/**
 * An icon that tells a setting is on; it shows only while set.
 */
public class Indicator {
    private final ImageView mView;
    private boolean mIsSet;

    public Indicator(ImageView view) {
        mView = view;
        mView.setVisibility(View.INVISIBLE);
    }

    public void set(boolean isSet) {
        mIsSet = isSet;
        if (!isSet) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        mView.setVisibility(mIsSet ? View.VISIBLE : View.INVISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    public void setImageResource(int resId) {
        mView.setImageResource(resId);
    }

    /** Keeps the icon upright: turned for portrait (1), as laid out for landscape. */
    public void setSensorOrientation(int orientation) {
        mView.setRotation(orientation == 1 ? -90f : 0f);
    }

    public ImageView getView() {
        return mView;
    }
}
