/*
 * Caches raw decoration bytes in static maps keyed by path, type and frame-size name, with about
 * 50,000,000 bytes allowed in total. Each insertion adds one to the age of every existing entry
 * and stores the new entry at age 0. When the new picture would leave fewer than 100 bytes free,
 * the entry with the highest age is evicted first, and this repeats until there is room. Because
 * the maps are static, every caller shares one cache.
 */
package com.velnenor.styleportrait.engine.deco;

import com.velnenor.styleportrait.engine.RenderLog;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DecoCache {

    private static Map<String, byte[]> mRawCache = new ConcurrentHashMap<String, byte[]>();
    public final String DECO_RAW_SVG = "SVG";
    public final String DECO_RAW_PNG = "PNG";
    private static final int MAX_CACHE_SIZE = 50000000; // 50MB
    /**
     * Holds the same keys as mRawCache; each value counts how many later insertions have happened
     * since that key was added.
     */
    private static Map<String, Integer> mTimeAging = new ConcurrentHashMap<String, Integer>();

    public static void addRaw(String path, String type, int size, byte[] pic) {
        if (pic != null) {
            // A duplicate key is ignored and keeps its current age; it is not moved back to age 0.
            byte[] cacheByte = getRaw(path, type, size);
            if (cacheByte != null) {
                RenderLog.w("RendererManager", "already in cache, ignored");
            } else {
                // Usage is found by summing every entry's length on each call; no running total is
                // kept.
                int cacheUsedSize = 0;
                int newCacheSize = pic.length;

                for (String eachKey : mRawCache.keySet()) {
                    byte[] cache = mRawCache.get(eachKey);
                    cacheUsedSize += cache.length;
                }

                Iterator iterator;
                // Example: with 49,999,950 bytes used and a 40-byte picture, 50,000,000 −
                // 49,999,990 = 10, which is under 100, so an entry is evicted.
                while ((MAX_CACHE_SIZE - (cacheUsedSize + newCacheSize)) < 100) {
                    // need clear oldest cache
                    int oldestAge = -1;
                    String oldestDeco = null;
                    iterator = mTimeAging.keySet().iterator();
                    while (iterator.hasNext()) {
                        String eachKey = (String)iterator.next();
                        Integer aging = mTimeAging.get(eachKey);
                        if (oldestAge < aging) {
                            oldestAge = aging;
                            oldestDeco = eachKey;
                        }
                    }
                    // With both maps empty, the loop stops and the picture is stored anyway, even
                    // when it alone is over the limit.
                    if (oldestDeco == null) {
                        // nothing left to evict
                        break;
                    }
                    mRawCache.remove(oldestDeco);
                    mTimeAging.remove(oldestDeco);

                    cacheUsedSize = 0;
                    for (String eachKey : mRawCache.keySet()) {
                        byte[] cache = mRawCache.get(eachKey);
                        cacheUsedSize += cache.length;
                    }
                }

                // Aging happens after eviction and before the insert, so the new entry is the only
                // one at age 0.
                iterator = mTimeAging.keySet().iterator();
                while (iterator.hasNext()) {
                    String eachKey = (String)iterator.next();
                    Integer aging = mTimeAging.get(eachKey);
                    mTimeAging.put(eachKey, aging + 1);
                }

                // A size that matches none of the four constants leaves strSize null, so the key
                // ends in "_null"; getRaw builds the same key.
                String strSize = null;
                if (size == DecoFrame.LANDSCAPE_169) {
                    strSize = "LANDSCAPE_169";
                } else if (size == DecoFrame.LANDSCAPE_43) {
                    strSize = "LANDSCAPE_43";
                } else if (size == DecoFrame.PORTRAIT_169) {
                    strSize = "PORTRAIT_169";
                } else if (size == DecoFrame.PORTRAIT_43) {
                    strSize = "PORTRAIT_43";
                }
                String keyName = path + "_" + type + "_" + strSize;
                mRawCache.put(keyName, pic);
                mTimeAging.put(keyName, 0);
            }
        }
    }

    public static byte[] getRaw(String path, String type, int size) {
        // This must build keys exactly as addRaw does, or lookups and duplicate checks will miss.
        String strSize = null;
        if (size == DecoFrame.LANDSCAPE_169) {
            strSize = "LANDSCAPE_169";
        } else if (size == DecoFrame.LANDSCAPE_43) {
            strSize = "LANDSCAPE_43";
        } else if (size == DecoFrame.PORTRAIT_169) {
            strSize = "PORTRAIT_169";
        } else if (size == DecoFrame.PORTRAIT_43) {
            strSize = "PORTRAIT_43";
        }
        String keyName = path + "_" + type + "_" + strSize;

        return mRawCache.get(keyName);
    }

    /**
     * Both maps are cleared together so that every cached entry keeps a matching age.
     */
    public static void clearAll() {
        mRawCache.clear();
        mTimeAging.clear();
    }
}
