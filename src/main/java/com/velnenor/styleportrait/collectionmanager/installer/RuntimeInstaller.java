/*
 * Install settings for styles added at runtime: each install first records a download event with
 * analytics, every style gets display order 0, and every style is movable and deletable but not
 * editable. A single shared instance is created lazily through double-checked locking.
 */
package com.velnenor.styleportrait.collectionmanager.installer;

import android.content.Context;

import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;

public class RuntimeInstaller extends AddonInstaller {

    private static final boolean DEBUG = false;
    private static final String  TAG = RuntimeInstaller.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile RuntimeInstaller mInstance;

    public static RuntimeInstaller getInstance() {
        if (mInstance == null) {
            synchronized (RuntimeInstaller.class) {
                if (mInstance == null) {
                    mInstance = new RuntimeInstaller();
                }
            }
        }
        return mInstance;
    }

    private RuntimeInstaller() {
        // singleton
    }

    /**
     * Event handler, called before a style is installed
     * @override AddonInstaller.onBeforeInstallStyle()
     */
    @Override
    protected void onBeforeInstallStyle(Context context, String targetPackage) {
        AnalyticsHelper.countDownloadStyle(context, targetPackage);
    }

    @Override
    protected Long displayOrder(Context context) {
        // Every runtime install receives the same order value, 0, whatever the package.
        return 0L;
    }

    @Override
    protected StyleAttribute attribute(Context context) {
        StyleAttribute ret = new StyleAttribute();

        ret.movable = true;
        ret.deleteable = true;
        ret.editable = false;

        return ret;
    }
}
