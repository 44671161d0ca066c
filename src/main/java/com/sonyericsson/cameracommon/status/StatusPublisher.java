/*
 * Stages key/value text per publisher and, on publish, merges it into a process-wide map of the
 * latest values per scope, then broadcasts the whole merged scope. One publisher's broadcast
 * therefore also carries keys put by other publishers of the same scope.
 */
package com.sonyericsson.cameracommon.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects status items and publishes them: the latest values are kept per scope, and a broadcast
 * within this package tells listeners of the change.
 */
public abstract class StatusPublisher<P extends StatusPublisher<P>> {
    public static final String ACTION_STATUS_CHANGED =
            "com.sonyericsson.cameracommon.status.action.STATUS_CHANGED";
    public static final String EXTRA_SCOPE = "scope";

    /**
     * Shared by every publisher instance and guarded by its own lock in publish, so values outlive
     * the instance that put them.
     */
    private static final Map<String, Map<String, String>> sPublished =
            new HashMap<String, Map<String, String>>();

    private final Context mContext;
    private final String mScope;
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    protected StatusPublisher(Context context, String scope) {
        mContext = context;
        mScope = scope;
    }

    @SuppressWarnings("unchecked")
    public P put(CameraStatusValue value) {
        // A later item with the same key replaces the earlier one.
        mValues.put(value.getKey(), value.getValue());
        // The cast to P holds as long as each subclass names itself as P, as both publishers here
        // do.
        return (P) this;
    }

    public P publish() {
        Bundle extras = new Bundle();
        synchronized (sPublished) {
            Map<String, String> published = sPublished.get(mScope);
            if (published == null) {
                published = new HashMap<String, String>();
                sPublished.put(mScope, published);
            }
            // mValues is not cleared, so a second publish resends the same items along with any
            // merged in since.
            published.putAll(mValues);
            for (Map.Entry<String, String> entry : published.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        // setPackage limits delivery to receivers in this app's package.
        Intent intent = new Intent(ACTION_STATUS_CHANGED).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_SCOPE, mScope).putExtras(extras);
        mContext.sendBroadcast(intent);
        @SuppressWarnings("unchecked")
        P self = (P) this;
        return self;
    }
}
