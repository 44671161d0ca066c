/*
 * Process-wide bitmap cache for deco frames, keyed by deco name plus an aspect label and held to
 * about 50,000,000 bytes of pixel data. addBitmap stores the bitmap produced from the caller's
 * one, evicting and recycling the entry with the highest age until it fits. An entry's age counts
 * the insertions made after it, and lookups never refresh it, so eviction follows insertion order.
 * All public methods are synchronized on the class, and clearAll recycles every cached bitmap, so
 * references handed out earlier become unusable after eviction or clearing.
 */
package com.velnenor.android.addoncamera.styleportrait.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DecoCache {
    private static final boolean DEBUG = false;
    private static final String TAG = "DecoCache";

    private static final int MAX_CACHE_SIZE = 50000000;

    private static final float SCALE = 1.0f;

    private static Map<String, Bitmap> mBitmapCache = new ConcurrentHashMap<String, Bitmap>();
    private static Map<String, Integer> mTimeAging = new ConcurrentHashMap<String, Integer>();

    /**
     * Returns the caller's own bitmap when the key is already cached, null when the input is null
     * or recycled, and otherwise the bitmap now stored in the cache.
     */
    public static synchronized Bitmap addBitmap(String decoName, int nAspect, Bitmap newBitmap) {
        Bitmap cacheByte = getBitmap(decoName, nAspect);

        Bitmap resizeBmp = null;

        if (cacheByte != null) {
            return newBitmap;
        }

        if (newBitmap == null || newBitmap.isRecycled()) {
            return resizeBmp;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(SCALE, SCALE);

        // With SCALE at 1.0 the matrix does not resize, so the result keeps the source width and
        // height.
        resizeBmp = Bitmap.createBitmap(newBitmap, 0, 0,
                newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

        int cacheUsedSize = 0;
        int newCacheSize = resizeBmp.getByteCount();

        for (java.util.Iterator<String> itr = mBitmapCache.keySet().iterator(); itr.hasNext();) {
            String key = itr.next();
            Bitmap bmp = mBitmapCache.get(key);
            cacheUsedSize += bmp.getByteCount();
        }

        // Evict the oldest entries until the new bitmap fits
        while (MAX_CACHE_SIZE - (cacheUsedSize + newCacheSize) < 100) {

            int theOldestAging = 0;
            String theResword = "";
            for (java.util.Iterator<String> itr = mTimeAging.keySet().iterator(); itr.hasNext();) {
                String key = itr.next();
                Integer timeAging = mTimeAging.get(key);
                // The strict comparison from 0 means an entry of age 0 is never picked; when no
                // entry has a positive age the key stays empty, the loop exits, and the new bitmap
                // is added even past the budget.
                if (theOldestAging < timeAging.intValue()) {
                    theOldestAging = timeAging;
                    theResword = key;
                }
            }
            if (theResword.isEmpty()) {
                break;
            }

            Bitmap oldestbitmap = mBitmapCache.remove(theResword);

            if (oldestbitmap != null && !oldestbitmap.isRecycled()) {
                oldestbitmap.recycle();
            }
            mTimeAging.remove(theResword);

            // re-sum up
            cacheUsedSize = 0;
            for (java.util.Iterator<String> itr = mBitmapCache.keySet().iterator(); itr.hasNext();) {
                String key = itr.next();
                Bitmap bmp = mBitmapCache.get(key);
                cacheUsedSize += bmp.getByteCount();
            }
        }

        // Every existing entry ages by one per insertion, while the new entry below starts at 0.
        for (java.util.Iterator<String> itr = mTimeAging.keySet().iterator(); itr.hasNext();) {
            String key = itr.next();
            Integer timeAging = mTimeAging.get(key);
            mTimeAging.put(key, Integer.valueOf(timeAging.intValue() + 1));
        }

        // This mapping must match the one in getBitmap or lookups miss. An unlisted aspect leaves
        // the label null, giving a key ending in "_null" that all unlisted aspects share.
        String str_nAspect = null;
        if (nAspect == DecoFrame.LANDSCAPE_169) {
            str_nAspect = "LANDSCAPE_169";
        } else if (nAspect == DecoFrame.LANDSCAPE_43) {
            str_nAspect = "LANDSCAPE_43";
        } else if (nAspect == DecoFrame.PORTRAIT_169) {
            str_nAspect = "PORTRAIT_169";
        } else if (nAspect == DecoFrame.PORTRAIT_43) {
            str_nAspect = "PORTRAIT_43";
        } else if (nAspect == DecoFrame.LANDSCAPE_11) {
            str_nAspect = "LANDSCAPE_11";
        } else if (nAspect == DecoFrame.PORTRAIT_11) {
            str_nAspect = "PORTRAIT_11";
        }

        String keyName = (decoName + "_" + str_nAspect);
        mBitmapCache.put(keyName, resizeBmp);
        mTimeAging.put(keyName, Integer.valueOf(0));
        return resizeBmp;
    }

    /**
     * Plain lookup: it neither updates ages nor checks whether the stored bitmap has been
     * recycled.
     */
    public static synchronized Bitmap getBitmap(String decoName, int nAspect) {
        String str_nAspect = null;
        if (nAspect == DecoFrame.LANDSCAPE_169) {
            str_nAspect = "LANDSCAPE_169";
        } else if (nAspect == DecoFrame.LANDSCAPE_43) {
            str_nAspect = "LANDSCAPE_43";
        } else if (nAspect == DecoFrame.PORTRAIT_169) {
            str_nAspect = "PORTRAIT_169";
        } else if (nAspect == DecoFrame.PORTRAIT_43) {
            str_nAspect = "PORTRAIT_43";
        } else if (nAspect == DecoFrame.LANDSCAPE_11) {
            str_nAspect = "LANDSCAPE_11";
        } else if (nAspect == DecoFrame.PORTRAIT_11) {
            str_nAspect = "PORTRAIT_11";
        }
        String keyName = (decoName + "_" + str_nAspect);
        return mBitmapCache.get(keyName);
    }

    /**
     * Recycles every cached bitmap before emptying both maps together, so neither map keeps keys
     * the other lacks.
     */
    public static synchronized void clearAll() {
        for (java.util.Iterator<String> itr = mBitmapCache.keySet().iterator(); itr.hasNext();) {
            String key = itr.next();
            Bitmap bmp = mBitmapCache.get(key);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        mBitmapCache.clear();
        mTimeAging.clear();
    }
}
