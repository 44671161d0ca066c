/*
 * Image button that shows the current capturing mode. setCurrentCapturingMode stores the
 * attributes, shows their icon and uses their label as the content description, and
 * getCurrentCapturingMode returns them, or null before the first set.
 */
package com.sonyericsson.cameracommon.viewfinder.capturingmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The button that shows the current capturing mode and opens the mode selector.
 */
public class CapturingModeButton extends ImageView {
    private CapturingModeButtonAttributes mCurrent;

    public CapturingModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The attributes must be non-null, because the icon and label resources are read from them at
     * once.
     */
    public void setCurrentCapturingMode(CapturingModeButtonAttributes attributes) {
        mCurrent = attributes;
        setImageResource(attributes.iconId);
        setContentDescription(getContext().getString(attributes.textId));
    }

    public CapturingModeButtonAttributes getCurrentCapturingMode() {
        return mCurrent;
    }
}
