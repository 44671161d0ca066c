/*
 * Slider callbacks: each new value, touch-down position and touch release.
 */
package com.velnenor.styleeditor.filtershow.ui;

public interface SliderListener {

    void onNewValue(int newValue);

    void onTouchDown(final float x, final float y);

    void onTouchUp();
}
