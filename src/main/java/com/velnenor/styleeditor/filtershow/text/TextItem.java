/*
 * Mutable data holder for one placed text item: padding, background resource, characters,
 * position, font, color, separate portrait and landscape sizes, and scale and rotation values.
 */
package com.velnenor.styleeditor.filtershow.text;

public class TextItem {
    public int mTextPaddingLeft = 0;
    public int mTextPaddingTop = 0;
    public int mTextPaddingRight = 0;
    public int mTextPaddingBottom = 0;
    public int mBackgroundRes;
    public char[] mText;
    public int mX;
    public int mY;
    public int mTextFont;
    public int mTextColor;
    public float mTextPortSize;
    public float mTextLandSize;
    public float mScaleX = 1.0f; 
    public float mScaleY = 1.0f;
    public float mRotation = 1.0f;
    public float mRotationX = 1.0f;
    public float mRotationY = 1.0f;
    
}
