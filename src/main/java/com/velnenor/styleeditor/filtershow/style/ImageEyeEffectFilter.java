/*
 * Face-beauty filter for one eye effect, using style index 1, filter type 12 and beauty mode 2, so
 * beauty refills both style slots from that index.
 */
package com.velnenor.styleeditor.filtershow.style;

import android.content.Context;

public class ImageEyeEffectFilter extends ImageStyleFilter {

    public ImageEyeEffectFilter(Context context, String name, int effectIndex) {
        super(context, 1, name);
        setFilterType((byte) 12);
        mBeautyMode = 2;
        mEyeEffectIndex = effectIndex;
    }

    public void setNoneEffect() {
        mBeautyMode = 0;
    }
}
