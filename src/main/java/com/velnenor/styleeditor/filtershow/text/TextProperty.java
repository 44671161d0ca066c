/*
 * Holds the color, portrait and landscape sizes and font index for text. The default constructor
 * gives black, 36, 19 and font 0, and set copies all four fields from another instance.
 */
package com.velnenor.styleeditor.filtershow.text;

import android.graphics.Color;

public class TextProperty {
    public int mColor;
    public float mPortSize;
    public float mLandSize;
    public int mFont;

    public TextProperty() {
        mColor = Color.BLACK;
        mPortSize = 36;
        mLandSize = 19;
        mFont = 0;
    }

    public TextProperty(int color, float size, float landSize, int font) {
        mColor = color;
        mPortSize = size;
        mLandSize = landSize;
        mFont = font;
    }

    public void set(TextProperty property) {
        mColor = property.mColor;
        mPortSize = property.mPortSize;
        mLandSize = property.mLandSize;
        mFont = property.mFont;
    }
}
