package com.velnenor.styleeditor.filtershow.presets;

import android.graphics.Bitmap;

import com.velnenor.styleeditor.filtershow.cache.ImageLoader;
import com.velnenor.styleeditor.filtershow.filters.ImageFilter;

import java.util.Vector;

/**
 * The list of filters applied, in order, to the shown photo.
 */
public class ImagePreset {

    /**
     * Filter type of the style filters (ImageNewStyleFilter, ImageColorFilter).
     */
    public static final byte TYPE_NEW_STYLE = 13;

    private final String mName;
    private ImageLoader mImageLoader;
    private final Vector<ImageFilter> mFilters = new Vector<ImageFilter>();

    public ImagePreset(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Puts the filter in place of the same one already there, or at the end.
     *
     * @param copy add a clone rather than the filter itself
     */
    public synchronized void add(ImageFilter filter, boolean copy) {
        ImageFilter added = filter;
        if (copy) {
            try {
                added = filter.clone();
            } catch (CloneNotSupportedException e) {
                added = filter;
            }
        }
        for (int i = 0; i < mFilters.size(); i++) {
            if (mFilters.get(i).same(filter)) {
                mFilters.set(i, added);
                return;
            }
        }
        mFilters.add(added);
    }

    /**
     * Takes the style filters off the photo.
     */
    public synchronized void clearNewStyle() {
        for (int i = mFilters.size() - 1; i >= 0; i--) {
            if (mFilters.get(i).getFilterType() == TYPE_NEW_STYLE) {
                mFilters.remove(i);
            }
        }
    }

    public synchronized boolean hasModifications() {
        for (ImageFilter filter : mFilters) {
            if (!filter.isNil()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every filter over the bitmap, which must be mutable, and returns the result.
     */
    public Bitmap apply(Bitmap original, boolean highQuality) {
        ImageFilter[] filters;
        synchronized (this) {
            filters = mFilters.toArray(new ImageFilter[mFilters.size()]);
        }
        Bitmap bitmap = original;
        for (ImageFilter filter : filters) {
            bitmap = filter.apply(bitmap, 1.0f, highQuality);
        }
        return bitmap;
    }
}
