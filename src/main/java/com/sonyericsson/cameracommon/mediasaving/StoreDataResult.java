package com.sonyericsson.cameracommon.mediasaving;

import android.net.Uri;

import com.sonyericsson.cameracommon.mediasaving.takenstatus.SavingRequest;

/**
 * The end of a saving request: the request and the uri of the saved file (null on failure).
 */
public class StoreDataResult {
    public final SavingRequest savingRequest;
    public final Uri uri;

    public StoreDataResult(SavingRequest savingRequest, Uri uri) {
        this.savingRequest = savingRequest;
        this.uri = uri;
    }

    public boolean isSuccess() {
        return uri != null;
    }
}
