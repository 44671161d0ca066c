package com.velnenor.styleeditor.filtershow.filters;

import android.graphics.Bitmap;

import com.velnenor.styleeditor.filtershow.imageshow.GeometryMetadata;

/**
 * One step of an image preset. The base filter changes nothing; subclasses draw their effect
 * into the bitmap in apply.
 */
public class ImageFilter implements Cloneable {

    public static final byte TYPE_NONE = 0;

    protected String mName = "Original";
    private byte mFilterType = TYPE_NONE;
    /**
     * The crop and rotation of the shown photo. No geometry edit exists here, so it stays the
     * identity.
     */
    protected GeometryMetadata mGeoData = new GeometryMetadata();

    @Override
    public ImageFilter clone() throws CloneNotSupportedException {
        ImageFilter filter = (ImageFilter) super.clone();
        filter.mGeoData = new GeometryMetadata(mGeoData);
        return filter;
    }

    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {
        return bitmap;
    }

    public boolean isNil() {
        return true;
    }

    /**
     * Filters are the same when they are of one type and one name.
     */
    public boolean same(ImageFilter filter) {
        return filter != null && filter.mFilterType == mFilterType && mName != null
                && mName.equalsIgnoreCase(filter.mName);
    }

    protected void setFilterType(byte type) {
        mFilterType = type;
    }

    public byte getFilterType() {
        return mFilterType;
    }

    public String getName() {
        return mName;
    }
}
