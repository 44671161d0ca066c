package com.velnenor.android.addoncamera.styleportrait.device;

import android.graphics.Rect;

import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;

/**
 * Control the flexible preview and capture with the ration 1:1.
 */
public class PreviewControl11 extends PreviewControl {
    public PreviewControl11(Rect pictureSize, int orietation) {
        super(pictureSize, orietation);
        Rect lcd = getLcdRect();
        // Square preview whose right edge is at three quarters of the LCD width; a 1920x1080 LCD
        // gives left 360, right 1440.
        mCuttingPreviewRect = new Rect(lcd.width() * 3 / 4 - lcd.height(), 0,
                                       lcd.width() * 3 / 4, lcd.height());
        //Size of capture Rect is set HD align,because JPEG encoder pads 2**n in some cases.
        mCuttingPictureRect = new Rect(mPictureSize.width() * 3 / 4 - mPictureSize.height(), 0,
                mPictureSize.width() * 3 / 4 - mPictureSize.height() % 32,
                mPictureSize.height() - mPictureSize.height() % 32);
        mRation = ResolutionRatio.ASPECT_RATIO_11;
    }

/* get the concrete position of the start of the preview */
    @Override
    public int getStartMargin() {
        Rect lcd = getLcdRect();
        // In RTL the margin is the unused quarter of the LCD width, 480 for a 1920-wide LCD.
        return isLayoutRTL() ? lcd.width() * 1 / 4 : mCuttingPreviewRect.left;
    }
}
