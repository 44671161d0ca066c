package com.velnenor.android.addoncamera.styleportrait.device;

import android.graphics.Rect;

import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;

/**
 * Control the flexible preview and capture with the ration 16:9.
 */
public class PreviewControl169 extends PreviewControl {

    public PreviewControl169(Rect pictureSize, int orietation) {
        super(pictureSize, orietation);
        Rect lcd = getLcdRect();
        // Preview and picture rects are the full LCD and picture rects, so nothing is cropped, no
        // mask band is drawn, and the start margin is 0.
        mCuttingPreviewRect = lcd;
        mCuttingPictureRect = mPictureSize;
        mRation = ResolutionRatio.ASPECT_RATIO_169;
    }

/* get the concrete position of the start of the preview */
    @Override
    public int getStartMargin() {
        return 0;
    }
}
