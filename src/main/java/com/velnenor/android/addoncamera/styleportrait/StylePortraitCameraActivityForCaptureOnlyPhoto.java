/*
 * Variant of the camera activity whose terminateApplication only finishes this activity instance.
 */
package com.velnenor.android.addoncamera.styleportrait;

public class StylePortraitCameraActivityForCaptureOnlyPhoto extends StylePortraitCameraActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminateApplication() {
        finish();
    }
}
