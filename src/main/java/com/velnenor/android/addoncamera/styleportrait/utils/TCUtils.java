/*
 * Decides whether the add-on may run on this device, and whether it is installed as a system app
 * that has not been updated. shouldDenyToUse scans /proc/cpuinfo for any of the listed CPU
 * substrings. It then reads total memory through getmemTotal and denies use if either check hits.
 * isPreinstalledApp inspects the package's own ApplicationInfo flags. The class keeps no mutable
 * state.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The utility.
 */

public class TCUtils {
    /**
     * The tag for SharedPreferences.
     */
    public final static String SP_TAG = "StylePortrait_sp";
    /**
     * The KEY for whether terms should be shown for the first use.
     */
    public final static String SP_KEY_NEED_SHOW_TERMS = "need_show_terms_for_first_use";

    private static final String RHINE_CPU_INFO = "8974 (Flattened Device Tree)";
    private static final String LAGAN_CPU_INFO = "Sony Mobile fusion3";

    private static final String YUKON_CPU_INFO_TYPE_1 = "8226";
    private static final String YUKON_CPU_INFO_TYPE_2 = "8926";
    private static final String YUKON_CPU_INFO_TYPE_3 = "8928";
    private static final String YUKON_CPU_INFO_TYPE_4 = "8228";
    private static final String YUKON_CPU_INFO_TYPE_5 = "8X28";

    // 1024x1024 kB
    public static final long MEM_TOTAL_LIMIT = 1024 * 1024;

    /**
     * Check whether the device is capable of running StylePortrait.
     * @return true if StylePortrait should be denied to use the device.
     */
    public static boolean shouldDenyToUse() {
        boolean cpuBan = false;
        // Any failure opening or reading /proc/cpuinfo is logged and leaves cpuBan false, so the
        // decision then rests on memory alone.
        try {
            String cpuInfo = "/proc/cpuinfo";
            InputStream is = new FileInputStream(cpuInfo);
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            String line;
            try {
                while (true) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    } else if ((line.indexOf(RHINE_CPU_INFO) != -1) || (line.indexOf(YUKON_CPU_INFO_TYPE_1) != -1)
                            || (line.indexOf(YUKON_CPU_INFO_TYPE_2) != -1)
                            || (line.indexOf(YUKON_CPU_INFO_TYPE_3) != -1)
                            || (line.indexOf(YUKON_CPU_INFO_TYPE_4) != -1)
                            || (line.indexOf(YUKON_CPU_INFO_TYPE_5) != -1)
                            || (line.indexOf(LAGAN_CPU_INFO) != -1)) {
                        // One matching line is enough, so the scan stops at the first hit.
                        // Matching is a plain substring test, so a listed string inside a longer
                        // value also matches.
                        cpuBan = true;
                        break;
                    }
                }
            } finally {
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long memory = getmemTotal();
        // Both sides are in kB: 1860000 is not below 1048576, so memory does not ban. An
        // unreadable /proc/meminfo leaves 0, which always bans.
        boolean memBan = memory < MEM_TOTAL_LIMIT;

        return cpuBan || memBan;
    }

    /**
     * Returns the value from the first line of /proc/meminfo, or 0 when the file cannot be opened
     * or is empty.
     */
    private static long getmemTotal() {
        long memTotal = 0;
        String meminfoPath = "/proc/meminfo";
        String firstLine = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(meminfoPath), 8);
            String readLine = bufferedReader.readLine();
            if (readLine != null) {
                firstLine = readLine;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (firstLine != null) {
            int beginIndex = firstLine.indexOf(':');
            int endIndex = firstLine.indexOf('k');
            // For "MemTotal:        1860000 kB", the first ':' is at index 8. The text between it
            // and the first 'k' trims to 1860000.
            memTotal = Integer.parseInt(firstLine.substring(beginIndex + 1, endIndex).trim());
        }
        return memTotal;
    }

    /**
     * Check whether the Application placed in system dir.
     * @param context from a context.
     * @return true if app is a preinstalled app.
     */
    public static boolean isPreinstalledApp(Context context) {
        // True only when FLAG_SYSTEM is set and FLAG_UPDATED_SYSTEM_APP is clear. A system app
        // with an installed update, a non-system app, a null PackageManager or a failed package
        // lookup all give false.
        boolean isPreinstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null && pi.applicationInfo != null) {
                    int flag = pi.applicationInfo.flags;
                    if ((flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (flag & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        isPreinstalled = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NOP
        }
        return isPreinstalled;
    }
}
