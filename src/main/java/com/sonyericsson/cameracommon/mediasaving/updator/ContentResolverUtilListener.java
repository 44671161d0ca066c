package com.sonyericsson.cameracommon.mediasaving.updator;

import android.net.Uri;

/**
 * Hears that a saved content has been deleted.
 */
public interface ContentResolverUtilListener {
    void onDeleted(boolean result, Uri uri);
}
