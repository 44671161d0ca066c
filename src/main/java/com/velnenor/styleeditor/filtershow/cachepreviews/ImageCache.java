/*
 * Keeps bitmaps in a byte-bounded LruCache and, on request, as PNG files named by the MD5 hex of
 * their key inside a per-name folder of the app cache dir. findOrCreateCache returns the
 * process-wide instance for a name, built with the params of the first call; params passed later
 * for the same name are ignored. Disk reads, writes and deletes lock on the folder File, so they
 * do not interleave between threads, while memory operations rely on LruCache's own locking.
 */
package com.velnenor.styleeditor.filtershow.cachepreviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Bitmaps by key, in memory and in files under the application's cache folder. One cache per
 * unique name lives as long as the process, so a re-created activity finds its previews again.
 */
public class ImageCache {

    /**
     * Used only inside the static synchronized findOrCreateCache; entries are never removed.
     */
    private static final HashMap<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    /**
     * Where and how large a cache is.
     */
    public static class ImageCacheParams {
        public final String uniqueName;
        /** Memory share in bytes; by default an eighth of the heap. */
        public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    private ImageCache(File diskCacheDir, ImageCacheParams params) {
        mDiskCacheDir = diskCacheDir;
        // sizeOf counts bytes to match memCacheSize; a 256x256 ARGB_8888 preview counts 262144
        // bytes, so a 32 MiB share holds 128 of them before the least recently used are evicted.
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized ImageCache findOrCreateCache(Activity activity,
            ImageCacheParams params) {
        ImageCache cache = sCaches.get(params.uniqueName);
        if (cache == null) {
            // The application context's cache dir gives the same folder whichever activity asks;
            // the folder is created on the first disk write.
            File dir = new File(activity.getApplicationContext().getCacheDir(), params.uniqueName);
            cache = new ImageCache(dir, params);
            sCaches.put(params.uniqueName, cache);
        }
        return cache;
    }

    /**
     * Keeps the bitmap in memory and, when toDisk, in a file too.
     */
    public void addBitmapToCache(String key, Bitmap bitmap, boolean toDisk) {
        if (key == null || bitmap == null) {
            return;
        }
        // The memory entry stays even if the disk write below fails.
        mMemoryCache.put(key, bitmap);
        if (toDisk) {
            synchronized (mDiskCacheDir) {
                // mkdirs does nothing when the folder already exists.
                mDiskCacheDir.mkdirs();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(diskFile(key));
                    // PNG is lossless, so the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // If the file cannot be opened, whatever file sits under the key's name is
                    // deleted.
                    diskFile(key).delete();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // nothing to do
                        }
                    }
                }
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /**
     * @return the bitmap kept on disk under key, also put back in memory, or null
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = null;
        // The decode happens under the folder lock, so it cannot interleave with a write to the
        // same file; the memory put follows outside the lock, and a missing or undecodable file
        // gives null.
        synchronized (mDiskCacheDir) {
            File file = diskFile(key);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        if (bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    public void removeBitmapFromCache(String key) {
        if (key == null) {
            return;
        }
        // Removes the key from both layers; a missing file is simply not deleted.
        mMemoryCache.remove(key);
        synchronized (mDiskCacheDir) {
            diskFile(key).delete();
        }
    }

    /**
     * Forgets every bitmap, in memory and on disk.
     */
    public void clearCache() {
        mMemoryCache.evictAll();
        synchronized (mDiskCacheDir) {
            // Only files directly in the folder are deleted and the folder remains; a null
            // listing, as when the folder was never created, means there is nothing to delete.
            File[] files = mDiskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private File diskFile(String key) {
        return new File(mDiskCacheDir, hashKey(key));
    }

    /**
     * The MD5 hex name is 32 characters of 0-9 and a-f whatever the key holds, commas included;
     * every Java platform must provide MD5 and UTF-8, so the hashCode fallbacks exist only to
     * handle the checked exceptions.
     */
    private static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
