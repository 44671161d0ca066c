/*
 * Base camera activity for the effect component. It gives every subclass the same uncancelable
 * voice-call error dialog and makes each subclass implement showBlankScreen.
 */
package com.velnenor.android.addoncamera.styleportrait;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * This class provides minimum skeleton interface used in Art Filter component.
 */
public abstract class AbstractEffectCameraActivity extends BaseExtendedActivity {
    @SuppressWarnings("unused")
    private static final String TAG = AbstractEffectCameraActivity.class.getSimpleName();

    /**
     * Intent extra key under which an effect mode is passed to the activity.
     */
    public static final String EXTRA_EFFECT_MODE =
        "com.sonyericsson.android.addoncamera.artfilter.intent.extra.EFFECT_MODE";

    @Override
    public RotatableDialog getCallingDialog() {
        int strId = R.string.cam_strings_error_message_during_voice_call_txt;
        int titleId = R.string.cam_strings_error_message_during_voice_call_title_txt;
        return getMessagePopup().showErrorUncancelable(strId, titleId, true);
    }

    abstract void showBlankScreen();

}
