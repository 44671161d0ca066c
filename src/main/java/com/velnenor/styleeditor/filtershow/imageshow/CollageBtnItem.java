/*
 * A selectable collage button that wraps one child image view, found by id each time it is needed.
 * setLayout records whether the item is in landscape mode and whether selection acts on the image
 * view's background or its foreground drawable, and it loads the selection tint. setSelected reads
 * those flags, so setLayout should run after the child view exists and before selection changes.
 * In landscape mode selection uses the standard view selected state; otherwise it is shown by
 * tinting the chosen drawable.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.styleeditor.R;

public class CollageBtnItem extends FrameLayout {
    @SuppressWarnings("unused")
    private static final String TAG = CollageBtnItem.class.getSimpleName();
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;

    private boolean mIsLand;
    private boolean mIsBG;
    /**
     * Tint multiplied into the drawable on selection. It stays white until setLayout loads the
     * resource color, and white under MULTIPLY leaves colors unchanged.
     */
    private int mSelectColor = Color.WHITE;

    public CollageBtnItem(Context context) {
        super(context);
    }

    public CollageBtnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageBtnItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setLayout(boolean isLand, boolean isBG) {
        mIsLand = isLand;
        mIsBG = isBG;
        // The tint comes from a color resource referenced by a literal numeric id.
        mSelectColor = getResources().getColor(33947651);
        // The background drawable is set only in background mode, and only if the child image view
        // is already present.
        if (isBG) {
            ImageView imageView = (ImageView) findViewById(R.id.style_item_img);
            if (imageView != null) {
                imageView.setBackgroundResource(
                        R.drawable.collage_detail_button_background);
            }
        }
    }

    public ImageView getImageView() {
        return (ImageView) findViewById(R.id.style_item_img);
    }

    /**
     * A null bitmap is ignored and the current image stays.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ImageView view = (ImageView) findViewById(R.id.style_item_img);
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Ids of zero or below are ignored and the current image stays.
     */
    public void setImageResource(int resourceId) {
        if (resourceId > 0) {
            ImageView view = (ImageView) findViewById(R.id.style_item_img);
            if (view != null) {
                view.setImageResource(resourceId);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        ImageView imageView = (ImageView) findViewById(R.id.style_item_img);
        if (imageView != null) {
            // Landscape mode clears any tint left on the active drawable and relies on the
            // framework selected state, which a view group passes down to its children such as the
            // image view.
            if (mIsLand) {
                if (mIsBG) {
                    Drawable drawable = imageView.getBackground();
                    if (drawable != null) {
                        drawable.clearColorFilter();
                    }
                } else {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        drawable.clearColorFilter();
                    }
                }
                super.setSelected(selected);
            } else {
                // Otherwise the frame's own selected state is left unchanged. Background mode also
                // toggles the image view's selected state so its background can react, and the
                // tint is added or cleared on whichever drawable is active.
                if (selected) {
                    if (mIsBG) {
                        imageView.setSelected(true);
                        Drawable drawable = imageView.getBackground();
                        if (drawable != null) {
                            drawable.setColorFilter(mSelectColor, PorterDuff.Mode.MULTIPLY);
                        }
                    } else {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null) {
                            drawable.setColorFilter(mSelectColor, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                } else {
                    if (mIsBG) {
                        imageView.setSelected(false);
                        Drawable drawable = imageView.getBackground();
                        if (drawable != null) {
                            drawable.clearColorFilter();
                        }
                    } else {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null) {
                            drawable.clearColorFilter();
                        }
                    }
                }
            }
        }
    }
}
