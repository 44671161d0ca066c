package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.util.AttributeSet;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;

/**
 * An image view drawn over the main one while one of its filters is edited.
 */
public class ImageSlave extends ImageShow {

    private ImageShow mMasterImageShow = null;
    private ImageFilter mCurrentFilter = null;

    public ImageSlave(Context context) {
        super(context);
    }

    public ImageSlave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaster(ImageShow master) {
        mMasterImageShow = master;
    }

    public ImageShow getMaster() {
        return mMasterImageShow;
    }

    public void setCurrentFilter(ImageFilter filter) {
        mCurrentFilter = filter;
    }

    /**
     * @return the filter being edited
     */
    public ImageFilter getCurrentFilter() {
        return mCurrentFilter;
    }
}
