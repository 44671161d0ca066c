/*
 * Applies an add-on color filter to a bitmap in place. It copies the bitmap's pixels into a heap
 * byte buffer, hands the backing array and the dimensions to the shared renderer proxy, then
 * writes the buffer back into the same bitmap and returns it. The filter is tagged with the
 * new-style preset type, and a null color filter makes apply return the bitmap untouched.
 */
package com.velnenor.styleeditor.filtershow.style;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;
import com.velnenor.styleeditor.filtershow.presets.ImagePreset;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.nio.ByteBuffer;

public class ImageColorFilter extends ImageFilter {

    private ColorFilter mColorFilter;
    RendererManagerProxy mRendererManager;
    
    public ImageColorFilter(Context context,  ColorFilter colorfilter, String name) {
        setFilterType(ImagePreset.TYPE_NEW_STYLE);
        mName = name;
        mColorFilter = colorfilter;
        mRendererManager = RendererManagerProxy.getInstance(context);
    }    
    
    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {

        if (mColorFilter != null)
        {
            int byteCnt = bitmap.getByteCount();
            ByteBuffer buffer = ByteBuffer.allocate(byteCnt);
            bitmap.copyPixelsToBuffer(buffer);
            mRendererManager.renderColorFilter(mColorFilter, buffer.array(), bitmap.getWidth(), bitmap.getHeight());
            // copyPixelsToBuffer left the position at the end of the buffer, so it is rewound for
            // copyPixelsFromBuffer to read the rendered pixels from the start.
            buffer.position(0);
            bitmap.copyPixelsFromBuffer(buffer);
            buffer.clear();
        }
        return bitmap;
    }

    public boolean isNil() {
        return false;
    }

    public ColorFilter getColorFilter()
    {
    	return mColorFilter;
    }
}
