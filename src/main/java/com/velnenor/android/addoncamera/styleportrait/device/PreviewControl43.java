package com.velnenor.android.addoncamera.styleportrait.device;

import android.graphics.Rect;

import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;

/**
 * Control the flexible preview and capture with the ration 4:3.
 */
public class PreviewControl43 extends PreviewControl {
    public PreviewControl43(Rect pictureSize, int orietation) {
        super(pictureSize, orietation);
        Rect lcd = getLcdRect();
        // Left-aligned crop to three quarters of the LCD width; a 1920x1080 LCD gives 1440x1080,
        // which is 4:3.
        mCuttingPreviewRect = new Rect(0, 0, lcd.width() * 3 / 4, lcd.height());

        //Size of capture Rect is set HD align,because JPEG encoder pads 2**n in some cases.
        mCuttingPictureRect = new Rect(0, 0, mPictureSize.width() * 3 / 4 % 32 == 0
                ? mPictureSize.width() * 3 / 4 : mPictureSize.width() * 3 / 4
                 - mPictureSize.width() * 3 / 4 % 32, mPictureSize.height());
        mRation = ResolutionRatio.ASPECT_RATIO_43;
    }

/* get the concrete position of the start of the preview */
    @Override
    public int getStartMargin() {
        Rect lcd = getLcdRect();
        // In RTL the preview starts after the unused quarter, at 480 for a 1920-wide LCD.
        return isLayoutRTL() ? lcd.width() * 1 / 4 : mCuttingPreviewRect.left;
    }
}
