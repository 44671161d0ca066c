package com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback;

/**
 * Listener of GestureFeedbackView.
 */
public interface GestureFeedbackViewListener {
    /**
     * Will be called on finished hide anim.
     * @param guide current guide
     */
    void onHiddenGestureFeedbackView(GestureFeedbackView guide);

    /**
     * Will be called on finished show anim.
     * @param guide current guide.
     */
    void onShownGestureFeedbackView(GestureFeedbackView guide);
}
