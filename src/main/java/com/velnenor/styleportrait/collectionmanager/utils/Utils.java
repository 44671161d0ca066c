package com.velnenor.styleportrait.collectionmanager.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.styleportrait.collectionmanager.R;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * All the common functions are in this class.
 */
public class Utils {

    /**
     * General style version, can be used for other style versions.
     */
    public static class StyleVersion implements Comparable<StyleVersion> {

        /**
         * Write down the general version number.
         * NOTE: if you want to upgrade the version number, make sure both
         * {@link #DEFAULT} and {@link #DEFAULT_STR}
         * match the ** same value **.
         */
        public static final StyleVersion DEFAULT = new StyleVersion(2, 1);

        /**
         * The general default style version.
         */
        public static final String DEFAULT_STR = "2.1";

        private static final String TAG = "StyleVersionDissolver";
        public int major = 0;
        public int minor = 0;

        private StyleVersion(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        /**
         * Dissolve the string value to display format.
         *
         * @param ver the raw value of version string
         * @return StyleVersion, return null if anything wrong.
         */
        public static StyleVersion dissolve(String ver) {
            // For example, "2.1" gives 2/1 and "3" gives 3/0. "2.1.5" ignores the third part. "."
            // splits to an empty array and "a.1" fails parsing, so both give null.
            StyleVersion styleVer = null;
            if (TextUtils.isEmpty(ver)) {
                styleVer = null;
            } else {
                // Version format: num.num.
                String[] pair = ver.split("\\.");
                if (pair == null || pair.length < 1) {
                    styleVer = null;
                } else {
                    styleVer = new StyleVersion(0, 0);
                    try {
                        styleVer.major = Integer.parseInt(pair[0]);
                        styleVer.minor = (pair.length > 1 ? Integer.parseInt(pair[1]) : 0);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "wrong version format: " + ver);
                        styleVer = null;
                    }
                }
            }

            return styleVer;
        }

        @Override
        public int compareTo(StyleVersion another) {
            // Only major is compared, so 2.1 and 2.5 compare as equal (0).
            return major - another.major;
        }
    }

    /**
     * Style packge filter.
     * E.g. com.velnenor.styleportrait.addon.lovelycats means it's a style
     * package.
     */
    private static final String FILTER = "com.velnenor.styleportrait.addon";

    /**
     * The customized style name's prefix.
     */
    public static final String CUSTOMNAME_PREFIX = "customname_";

    /**
     * The customized style package's name.
     */
    public static final String CUSTOMPKG_PREFIX = "custompkg_";

    /**
     * The max count of favorite styles.
     */
    public static final int MAX_FAV_COUNT = 13;

    /**
     * Normal layout type for general phone.s
     */
    public static final int LAYOUT_TYPE_NORMAL = 0;

    /**
     * Layout type for tablet(SW800dp) portrait.
     */
    public static final int LAYOUT_TYPE_SW800DP = 1;

    /**
     * Layout type for tablet(SW800dp) landscape.
     */
    public static final int LAYOUT_TYPE_SW800DP_LAND = 2;

    /**
     * Default style version string.
     */
    public static final String STYLE_VERSION_DEFAULT = "2.1";

    /**
     * Get a list of addon packages installed on the device.
     *
     * @param parent The context of caller
     * @return List<String> The package names matches {@link #FILTER}
     */
    public static List<String> getAddonPackageNames(Context parent) {
        // A package must start with FILTER and be longer than it, so FILTER itself is excluded.
        // There is no dot boundary, so any longer name with that prefix also matches.
        List<String> ret = new ArrayList<String>();
        PackageManager pm = parent.getPackageManager();
        List<PackageInfo> pkgs = pm.getInstalledPackages(0);
        for (PackageInfo i : pkgs) {
            if (i.packageName != null && i.packageName.length() > FILTER.length()
                    && i.packageName.startsWith(FILTER))
                ret.add(i.packageName);
        }
        return ret;
    }

    /**
     * Test if the package is a system application.
     *
     * @param context The context to get the PackageManager.
     * @param pkg     The package name of the application.
     * @return true if it's a system application.
     */
    public static boolean isSystemApp(Context context, String pkg) {
        // A package that is not installed reports false rather than throwing.
        boolean isSystem = false;
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return isSystem;
        }
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            isSystem = true;
        }

        return isSystem;
    }

    /**
     * Count the style items from DB with specified filter.
     *
     * @param context   The context to get the ContentResolver.
     * @param selection The select condition string for DB querying.
     * @return The item count from same query condition.
     */
    public static int getStylesCount(Context context, String selection) {
        // A null cursor counts as 0. A null selection counts every row. The cursor is closed once
        // counted.
        ContentResolver resolver = context.getContentResolver();
        Uri u = StyleRecord.CONTENT_URI;
        Cursor c = resolver.query(u, null, selection, null, null);
        int size = 0;
        if (c != null) {
            size = c.getCount();
            c.close();
        }
        return size;
    }

    /**
     * The PlayNow Style manager product only available on China market.
     *
     * @param context The context to get package manager.
     * @return true if the product is PlayNow Styles.
     */
    public static boolean isChinaProduct(@NonNull Context context) {
        // Only the presence of this one package decides the result.
        boolean isCN = false;
        try {
            String playNowChinaPackage = "com.sonyericsson.playnowchina.android";
            context.getPackageManager().getPackageInfo(playNowChinaPackage, 0);
            isCN = true;
        } catch (PackageManager.NameNotFoundException e) {
            isCN = false;
        }

        return isCN;
    }

    /**
     * Detect the network status, including WIFI, 3G.
     *
     * @param context The activity context.
     * @return true, if network is connected; false, otherwise.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        // A null context, or no active network, gives false. Otherwise the active network's
        // isAvailable() is returned.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Get the layout type of current application.
     *
     * @param context The caller's context.
     * @return The layout type, including {@link #LAYOUT_TYPE_NORMAL},
     * {@link #LAYOUT_TYPE_SW800DP},
     * {@link #LAYOUT_TYPE_SW800DP_LAND}; But {@link #LAYOUT_TYPE_NORMAL}
     * when the given context is null.
     */
    public static int getLayoutType(Context context) {
        // The resource value is returned unchecked, so it should equal one of the LAYOUT_TYPE
        // constants.
        int layoutType = LAYOUT_TYPE_NORMAL;
        if (context != null) {
            layoutType = context.getResources().getInteger(R.integer.current_layout);
        }
        return layoutType;
    }

    /**
     * Check the style package is installed or not.
     *
     * @param context The caller's context to get PackageManager.
     * @param pname   The package name.
     *                e.g com.velnenor.styleportrait.addon.filters
     * @return true if it is installed.
     */
    public static boolean isStyleApkInstalled(Context context, String pname) {
        // Any NameNotFoundException means not installed.
        boolean isInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(pname, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Obtain reflected private field,for protecting field.
     *
     * @param source    reflect source
     * @param fieldName Name of the field being reflected
     * @return {@link Object}
     */
    public static Object getPrivateField(Object source, String fieldName) {
        // Only fields declared on the runtime class itself are found, not inherited ones. Every
        // reflection failure returns null, which looks the same as a field holding null. A null
        // source is not caught.
        try {
            final Field field = source.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(source);
        } catch (SecurityException | NoSuchFieldException
                | IllegalArgumentException | IllegalAccessException e) {
            /**NOTE: in the "getPrivateField" function, will NOT throw out
             * any exceptions of unmatched information or modifier.
             */
        }
        return null;
    }
}
