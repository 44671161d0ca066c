/*
 * A list item showing a preview image and an optional caption. Both child views are looked up by
 * id on each call, and a call does nothing when its child view is not present.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.styleeditor.R;

/**
 * 
 * Image preview
 */
public class ImagePreviewItem extends RelativeLayout {
    
    public ImagePreviewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayout();
    }

    public ImagePreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout();
    }

    public ImagePreviewItem(Context context) {
        super(context);
        setLayout();
    }

    private void setLayout() {
    }

    public ImageView getImageView() {
        return (ImageView) findViewById(R.id.style_item_img);
    }

    /**
     * Null or empty text becomes an empty string. The caption view is made visible on every call,
     * even when the text is empty.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        View view = findViewById(R.id.style_item_txt);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(text);
        }
    }

    /**
     * A null bitmap is ignored and the current image stays.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            View view = findViewById(R.id.style_item_img);
            if (view != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Resource ids of zero or below are ignored.
     */
    public void setImageResource(int resourceId) {
        if (resourceId > 0) {
            View view = findViewById(R.id.style_item_img);
            if (view != null) {
                ((ImageView) view).setImageResource(resourceId);
            }
        }
    }
}
