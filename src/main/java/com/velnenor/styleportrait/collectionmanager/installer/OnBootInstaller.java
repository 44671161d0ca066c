/*
 * Supplies the boot-time settings for AddonInstaller: before each style is installed it records
 * the target package and whether that package is a system app, and the attribute and displayOrder
 * callbacks then read that state. System add-ons are counted, and only those counted up to
 * Utils.MAX_FAV_COUNT are marked favorite; system ones are also neither movable nor deletable.
 * Display order is the package's index in a JSON string array read once from the app's assets and
 * then cached. A single shared instance is created lazily through double-checked locking.
 */
package com.velnenor.styleportrait.collectionmanager.installer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class OnBootInstaller extends AddonInstaller {

    private static final boolean DEBUG = false;
    private static final String  TAG = OnBootInstaller.class.getSimpleName();

    private static final String  PREDEFINED_ORDER_FILE = "style_predefined_attributes.json";


    /**
     * volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile OnBootInstaller mInstance;

    /**
     * Counts system add-ons seen across all installs; nothing here resets it.
     */
    private int mSystemAddonCount = 0;

    private boolean mCurrentIsSystemApp = false;

    private String mCurrentInstallPackage;

    private String[] mOrderList = null;


    private OnBootInstaller() {
        // singleton
    }

    public static OnBootInstaller getInstance() {
        if (mInstance == null) {
            synchronized (OnBootInstaller.class) {
                if (mInstance == null) {
                    mInstance = new OnBootInstaller();
                }
            }
        }
        return mInstance;
    }

    /**
     * Event handler, called before a style is installed
     * @override AddonInstaller.onBeforeInstallStyle()
     */
    @Override
    protected void onBeforeInstallStyle(Context context, String targetPackage) {
        // attribute and displayOrder read the package and flag stored here, so they reflect the
        // most recent call to this method.
        mCurrentInstallPackage = targetPackage;

        mCurrentIsSystemApp = isSystemApp(context, targetPackage);

        if (mCurrentIsSystemApp) {
           mSystemAddonCount++;
        }
    }

    @Override
    protected StyleAttribute attribute(Context context) {
        StyleAttribute ret = new StyleAttribute();

        ret.movable = !mCurrentIsSystemApp;
        // With a limit of 3, the first three system add-ons (count 1 to 3) become favorites and
        // the fourth (count 4) does not.
        ret.favorite = mCurrentIsSystemApp && (mSystemAddonCount <= Utils.MAX_FAV_COUNT);

        ret.deleteable = !mCurrentIsSystemApp;
        ret.editable = false;

        return ret;
    }

    @Override
    protected Long displayOrder(Context context) {
        return predefinedOrder(context, mCurrentInstallPackage);
    }


    /**
     * Look up the position of the add-on package in the pre-defined order list.
     * @return the position, or -1 if it is not listed
     */
    private long predefinedOrder(Context context, String addonPkg) {
        final long NOT_DEFINED = -1;

        if (context == null || addonPkg == null) {
            return NOT_DEFINED;
        }

        String[] orders = getOrderList(context);
        if (orders == null) {
            return NOT_DEFINED;
        }

        // The first matching entry wins, so a package listed twice gets its earlier index.
        for (int idx = 0; idx < orders.length; idx++) {
            if (addonPkg.equals(orders[idx])) {
                return idx;
            }
        }

        return NOT_DEFINED;
    }

    private String[] getOrderList(Context context) {
        // Only a successful load is cached; an IOException returns null without caching, so the
        // next call tries the asset again.
        if (mOrderList != null) {
            return mOrderList;
        }

        String[] ret = null;

        try {
            InputStream is = context.getResources().getAssets().open(PREDEFINED_ORDER_FILE);
            Reader reader = new InputStreamReader(is, "UTF-8");

            Gson gson = new Gson();
            // Expects a JSON array of strings; a JSON null yields null, which predefinedOrder
            // treats as no order defined.
            ret = gson.fromJson(reader, String[].class);

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        mOrderList = ret;

        return ret;
    }

    protected boolean isSystemApp(Context context, String pkg) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();

        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found counts as a non-system app.
            return ret;
        }

        ret = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        return ret;
    }
}
