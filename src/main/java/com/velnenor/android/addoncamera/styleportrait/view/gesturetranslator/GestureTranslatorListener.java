package com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator;

/**
 * GestureTranslatorListener.
 */
public interface GestureTranslatorListener {
    /**
     * Gesture Translation start listener.
     * @param translator the instance of translation target.
     */
    void onTranslationStart(GestureTranslatorBase translator);

    /**
     * Gesture Translation finish listener.
     * @param translator the instance of translation target.
     */
    void onTranslationEnd(GestureTranslatorBase translator);
}
