/*
 * Adds a photo status and the encoded bytes, set after construction, to SavingRequest;
 * storePicture reads the bytes and treats null as a failed save.
 */
package com.sonyericsson.cameracommon.mediasaving.takenstatus;

/**
 * A request to save a photo: its JPEG bytes.
 */
public class PhotoSavingRequest extends SavingRequest {
    public final TakenStatusPhoto photo;
    private byte[] mImageData;

    public PhotoSavingRequest(TakenStatusCommon common, TakenStatusPhoto photo) {
        super(common);
        this.photo = photo;
    }

    public void setImageData(byte[] data) {
        mImageData = data;
    }

    public byte[] getImageData() {
        return mImageData;
    }
}
