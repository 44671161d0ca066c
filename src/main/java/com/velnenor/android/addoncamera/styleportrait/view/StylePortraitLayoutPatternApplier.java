package com.velnenor.android.addoncamera.styleportrait.view;

import android.view.View;

import com.sonyericsson.cameracommon.viewfinder.BaseLayout;
import com.sonyericsson.cameracommon.viewfinder.DefaultLayoutPattern;
import com.sonyericsson.cameracommon.viewfinder.LayoutPatternApplier;

/**
 * The layout patterns of this mode: as the common ones, and the effect selector icon shows only
 * in the preview layout.
 */
public class StylePortraitLayoutPatternApplier extends LayoutPatternApplier {
    private View mEffectSelector;

    public void setEffectSelector(View effectSelector) {
        mEffectSelector = effectSelector;
    }

    @Override
    public void apply(DefaultLayoutPattern pattern, BaseLayout layout) {
        super.apply(pattern, layout);
        setVisible(mEffectSelector, pattern == DefaultLayoutPattern.PREVIEW);
    }
}
