package com.velnenor.android.addoncamera.styleportrait.view;

import android.content.Context;

import com.sony.nui.portraitnavi.PortraitNaviEngine;
import com.sony.nui.portraitnavi.PortraitNaviListener;

/**
 * The class of VoiceGuideEngine.
 */
public class VoiceGuideEngine {
    /**
     * Single shared instance, holding the engine built from the first context passed in.
     */
    private static VoiceGuideEngine sVoiceGuideEngine;
    private PortraitNaviEngine mEngine;

    /**
     * Lets stop() forward to the engine only once per started session.
     */
    private int mStopState;
    private static final int STATE_NOT_IN_STOP = 0;
    private static final int STATE_IN_STOP = 1;

    /**
     * Constructor.
     * @param context The context of the activity.
     */
    private VoiceGuideEngine(Context context) {
        mEngine = null;
        mStopState = STATE_NOT_IN_STOP;
        if (mEngine == null) {
            mEngine = new PortraitNaviEngine(context);
        }
    }

    /**
     * Get the instance.
     * @param context The context of the activity.
     * @return the current instance.
     */
    public static VoiceGuideEngine getInstance(Context context) {
        // Once an instance exists, later calls ignore their context and return it.
        if (sVoiceGuideEngine == null) {
            sVoiceGuideEngine = new VoiceGuideEngine(context);
        }
        return sVoiceGuideEngine;
    }

    /**
     * The function to stop portraitNavi.
     */
    public synchronized void stop() {
        // After one stop, further stop calls do nothing until a start method runs again.
        if (mEngine != null && mStopState != STATE_IN_STOP) {
            mEngine.stop();
            mStopState = STATE_IN_STOP;
        }
    }

    /**
     * Update the frame.
     * @param yuv data of input image.
     */
    public void updateFrame(byte[] yuv) {
        if (mEngine != null) {
            mEngine.updateFrame(yuv);
        }
    }

    /**
     * The function set the previewsize.
     * @param width  width of camera preview.
     * @param height  height of camera preview.
     */
    public void setPreviewSize(int width, int height) {
        if (mEngine != null) {
            mEngine.setPreviewSize(width, height);
        }
    }

    /**
     * The function to set the listener.
     * @param listener become the PortraitNaviListener instance.
     */
    public void setLisener(PortraitNaviListener listener) {
        if (mEngine != null) {
            mEngine.setLisener(listener);
        }
    }

    /**
     * The function to start single mode.
     * @param left_ratio is left x ratio for target object to be positioned.
     * @param top_ratio is top y ratio for target object to be positioned.
     * @param right_ratio right x ratio for target object to be positioned.
     * @param bottom_ratio is bottom y ratio for target object to be positioned.
     * @param is_landscape is the flag of the landscape.
     */
    public void startSingleMode
        (float left_ratio, float top_ratio, float right_ratio, float bottom_ratio, boolean is_landscape) {
        if (mEngine != null) {
            mEngine.startSingleMode(left_ratio, top_ratio, right_ratio, bottom_ratio, is_landscape);
            // Clearing the stop flag lets the next stop() reach the engine again.
            mStopState = STATE_NOT_IN_STOP;
        }
    }

    /**
     * The function to start duet mode.
     * @param is_landscape false for portrait, true for landscape.
     */
    public void startDuetMode(boolean is_landscape) {
        if (mEngine != null) {
            mEngine.startDuetMode(is_landscape);
            // Clearing the stop flag lets the next stop() reach the engine again, as in
            // startSingleMode.
            mStopState = STATE_NOT_IN_STOP;
        }
    }

    /**
     * The function to start couple mode.
     * @param width_ratio is width of the face-pair.
     * @param height_ratio is the height of the face-pair.
     * @param closing_ratio is the distance between the faces.
     * @param is_landscape is the flag of the landscape.
     */
    public void startCoupleMode(float width_ratio,
                                float height_ratio, float closing_ratio, boolean is_landscape) {
        if (mEngine != null) {
            mEngine.startCoupleMode(width_ratio, height_ratio, closing_ratio, is_landscape);
            // Clearing the stop flag lets the next stop() reach the engine again, as in
            // startSingleMode.
            mStopState = STATE_NOT_IN_STOP;
        }
    }
}
