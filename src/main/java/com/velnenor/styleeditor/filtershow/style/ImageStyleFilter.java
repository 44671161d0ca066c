/*
 * Runs the face-beauty engine over a bitmap, using two style slots, two eye-effect ids, a beauty
 * mode and the face rectangles. Callers set the face rectangles and, optionally, the style slots
 * before apply. Apply goes to beauty, which normalises the slots, calls the engine on the raw
 * pixel bytes and writes them back into the same bitmap. The preset comparison adds the face
 * rectangles and the eye effect index to the base check, and clone copies the arrays so that
 * copies don't share them.
 */
package com.velnenor.styleeditor.filtershow.style;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.android.facebeauty.engine.FaceBeautyEngine;
import com.velnenor.android.facebeauty.engine.LocalFaceBeautyEngine;
import com.velnenor.styleeditor.filtershow.filters.ImageFilter;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.nio.ByteBuffer;

public class ImageStyleFilter extends ImageFilter {
    /* eye size */
    protected static final int EYE_SIZE = 256;

    /* eyelash size */
    protected static final int EYELASH_SIZE = 256;

    protected Context mContext;

    /**
     * Mode 1 turns unset style slots into -1 before rendering, and mode 2 forces both slots to the
     * style index on every render.
     */
    protected int mBeautyMode;
    private int mStyleIndex;
    
    /**
     * Style ids for the two slots handed to the engine; a value of zero or less counts as unset.
     */
    protected int[] mStyleLists = new int[2];
    protected int mEyeEffectIndex;
    protected RendererManagerProxy.FaceRect[] mFaceRects;

    public ImageStyleFilter(Context context, int styleIndex, String name) {
        setFilterType((byte) 10);
        mBeautyMode = 1;
        mStyleIndex = styleIndex;
        mName = name;
        mContext = context.getApplicationContext();
    }

    public ImageFilter clone() throws CloneNotSupportedException {
        ImageStyleFilter filter = (ImageStyleFilter) super.clone();

        // The arrays are cloned so the copy and the original can change their face rectangles or
        // style slots independently.
        filter.mFaceRects = mFaceRects.clone();
        filter.mStyleLists = mStyleLists.clone();
        filter.mEyeEffectIndex = mEyeEffectIndex;
        filter.mBeautyMode = mBeautyMode;
        filter.mStyleIndex = mStyleIndex;

        return filter;
    }
    
    public boolean isNil() {
        return false;
    }

    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {
        return beauty(bitmap);
    }

    protected Bitmap beauty(Bitmap bitmap) {
        int byteCnt = bitmap.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(byteCnt);
        bitmap.copyPixelsToBuffer(buffer);

        FaceBeautyEngine faceBeautyEngine = new LocalFaceBeautyEngine(mContext);

        // The same eye effect is sent for both entries.
        int[] beautyIds = {
                mEyeEffectIndex,
                mEyeEffectIndex
        };
        // && binds tighter than ||, so this runs when both slots are unset or the mode is 2; for
        // example, style index 3 with slots {0,0} becomes {3,3}.
        if (mStyleLists[0] <= 0 && mStyleLists[1] <= 0 || mBeautyMode == 2) {
            mStyleLists[0] = mStyleIndex;
            mStyleLists[1] = mStyleIndex;
        }
        
        // unset styles are passed on as -1
        if (mBeautyMode == 1) {
            int styleId = mStyleLists[0] <= 0 ? -1 : mStyleLists[0];
            // When the second slot is unset, this reads mFaceRects.length, so the face rectangles
            // must be set first. With slots {5,0}, two faces give {5,-1}, while one face keeps
            // {5,0}.
            int opStyleId = mStyleLists[1] <= 0 && mFaceRects.length > 1 ? -1 : mStyleLists[1];
            setStyleLists(styleId, opStyleId);
        }

        faceBeautyEngine.beautyStyleRgbWithDifferentStyle(mStyleLists, beautyIds,
                mBeautyMode,
                buffer.array(), bitmap.getWidth(), bitmap.getHeight(), 0,
                mFaceRects);

        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return bitmap;
    }

    public void setFaceRects(RendererManagerProxy.FaceRect[] faceRects) {
        mFaceRects = faceRects.clone();
    }

    public void setStyleLists(int style1, int style2) {
        int[] styleLists = {
                style1, style2
        };
        mStyleLists = styleLists;
    }


    @Override
    public boolean same(ImageFilter filter) {
        boolean ret = super.same(filter);
        if (ret) {
            if (filter instanceof ImageStyleFilter) {
                ImageStyleFilter facebeauty = (ImageStyleFilter) filter;
                ret = isSameRects(facebeauty.mFaceRects)
                        && mEyeEffectIndex == facebeauty.mEyeEffectIndex;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Two nulls count as equal, and one null or a different length counts as unequal; otherwise
     * the rectangles are compared pair by pair with equals.
     */
    private boolean isSameRects(RendererManagerProxy.FaceRect[] faceRects) {
        boolean ret = true;
        if (mFaceRects != null || faceRects != null) {
            if (mFaceRects == null || faceRects == null) {
                ret = false;
            } else if (mFaceRects.length == faceRects.length) {
                for (int i = 0; i < mFaceRects.length; i++) {
                    if (!mFaceRects[i].equals(faceRects[i])) {
                        ret = false;
                        break;
                    }
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public void setBeautyMode(int beautyMode) {
        mBeautyMode = beautyMode;
    }
    
    public int getStyleIndex() {
        return mStyleIndex;
    }

    public int getEyeEffectIndex() {
        return mEyeEffectIndex;
    }

    public void setEyeEffectIndex(int index) {
        mEyeEffectIndex = index;
    }

}
