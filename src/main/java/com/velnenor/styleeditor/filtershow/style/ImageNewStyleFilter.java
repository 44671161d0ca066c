/*
 * Passes a bitmap's pixels through the renderer proxy's picture render and writes the result back
 * into the same bitmap, which is returned. The pixels go into a heap byte buffer whose backing
 * array the proxy works on in place. The instance keeps the context and proxy it got at
 * construction, and logging only runs when DEBUG is true.
 */
package com.velnenor.styleeditor.filtershow.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;
import com.velnenor.styleeditor.filtershow.presets.ImagePreset;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.nio.ByteBuffer;

public class ImageNewStyleFilter extends ImageFilter {

    private static final String TAG = ImageNewStyleFilter.class.getSimpleName();
    private static final Boolean DEBUG = false;
    protected Context mContext;

    RendererManagerProxy mRendererManager;
    
    public ImageNewStyleFilter(Context context, String name) {
        setFilterType(ImagePreset.TYPE_NEW_STYLE);
        mContext = context;
        mName = name;
        mRendererManager = RendererManagerProxy.getInstance(context);
    }    
    
    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {

        if (DEBUG) Log.i(TAG, "ImageNewStyleFilter apply start w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight());
        
        int byteCnt = bitmap.getByteCount();
        // allocate gives a heap buffer, so array() exposes the same bytes that the proxy writes
        // into and that are later copied back.
        ByteBuffer buffer = ByteBuffer.allocate(byteCnt);
        bitmap.copyPixelsToBuffer(buffer);
        mRendererManager.startRenderOnPicture(buffer.array(), bitmap.getWidth(), bitmap.getHeight(), false);
        // The buffer is rewound so copyPixelsFromBuffer reads from the first byte.
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        buffer.clear();

        
        if (DEBUG) Log.i(TAG, "ImageNewStyleFilter end");
        return bitmap; 
    }

    public boolean isNil() {
        return false;
    }
}
