package com.velnenor.styleeditor.filtershow.cachepreviews;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Log;

import com.velnenor.styleeditor.util.StyleUtil;
import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Makes the preview pictures of the style lists. A key with layer paths is a thumbnail composed
 * from the collection's images ("base_face" stands for the default face); a key "name,index"
 * without paths is a real-time preview: the small photo rendered by the engine that the caller
 * has just prepared. Thumbnails are keyed by style name, so they are dropped whenever the collection
 * changes (a style edited keeps its name).
 */
public class ImageFetcher extends ImageWorker {

    private static final String TAG = ImageFetcher.class.getSimpleName();
    private static final Pattern REALTIME_KEY = Pattern.compile(".*,-?\\d+");

    private static ImageFetcher sInstance;

    private ICollectionManagerService mService;
    private RendererManagerProxy mRendererManager;
    /** Keys of the real-time previews in the cache; they belong to the current photo only. */
    private final HashSet<String> mRealtimeKeys = new HashSet<String>();

    private ImageFetcher(Context context) {
        super(context);
        context.getContentResolver().registerContentObserver(StyleRecord.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if (mImageCache != null) {
                            mImageCache.clearCache();
                        }
                    }
                });
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageFetcher(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setSocBitmap(Bitmap bitmap) {
        mSocBitmap = bitmap;
    }

    public void setBaseFace(Bitmap baseFace) {
        mBaseFace = baseFace;
    }

    public void setFetchImageCallback(IFetchImageCallback callback) {
        mFetchImageCallback = callback;
    }

    public void setService(ICollectionManagerService service) {
        mService = service;
    }

    public void setRenderManagerProxy(RendererManagerProxy proxy) {
        mRendererManager = proxy;
    }

    /**
     * Drops the real-time previews, which were rendered from another photo.
     */
    public void removeRealtimePreviews() {
        synchronized (mRealtimeKeys) {
            for (String key : mRealtimeKeys) {
                removeImage(key);
            }
            mRealtimeKeys.clear();
        }
    }

    /**
     * A real-time preview is never reported as cached, so each request of one goes through the
     * worker task and ends in fetchCallBack; processBitmap hands back the kept one.
     */
    @Override
    public Bitmap getBitmap(String key) {
        if (isRealtimeKey(key)) {
            return null;
        }
        return super.getBitmap(key);
    }

    private static boolean isRealtimeKey(String key) {
        return key != null && REALTIME_KEY.matcher(key).matches();
    }

    @Override
    public Bitmap processBitmap(ImageParas imageParas) {
        ArrayList<String> keys = imageParas.getKeys();
        ArrayList<String[]> paths = imageParas.getPaths();
        if (keys.isEmpty()) {
            return null;
        }
        if (paths == null || paths.isEmpty()) {
            return renderRealtimePreview(keys.get(0));
        }
        int showIndex = imageParas.getShowIndex();
        Bitmap shown = null;
        for (int i = 0; i < keys.size() && i < paths.size(); i++) {
            String key = keys.get(i);
            Bitmap bitmap = mImageCache == null ? null : super.getBitmap(key);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = composeThumbnail(paths.get(i));
                if (bitmap != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(key, bitmap, true);
                }
            }
            if (i == showIndex || (showIndex == -1 && i == 0)) {
                shown = bitmap;
            }
        }
        return shown;
    }

    /**
     * Draws the layers, each scaled to the default face's size, one over the other.
     */
    private Bitmap composeThumbnail(String[] layers) {
        if (mBaseFace == null) {
            return null;
        }
        int width = mBaseFace.getWidth();
        int height = mBaseFace.getHeight();
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String layer : layers) {
            if (StyleUtil.BASE_FACE.equals(layer)) {
                bitmaps.add(mBaseFace);
            } else {
                Bitmap bitmap = loadRes(layer);
                if (bitmap != null) {
                    bitmaps.add(Bitmap.createScaledBitmap(bitmap, width, height, true));
                }
            }
        }
        if (bitmaps.isEmpty()) {
            return null;
        }
        return StyleUtil.createThumbnailBitmap(width, height, bitmaps, bitmaps.size() > 1);
    }

    private Bitmap loadRes(String name) {
        if (mService == null || name == null || name.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = mService.getRes(name);
            if (bytes != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "getRes " + name + ": " + e);
        }
        return null;
    }

    /**
     * Runs the prepared engine over a copy of the small photo and keeps the result, cut square to
     * the preview size.
     */
    private Bitmap renderRealtimePreview(String key) {
        Bitmap kept = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (kept != null && !kept.isRecycled()) {
            return kept;
        }
        Bitmap source = mSocBitmap;
        if (source == null || source.isRecycled() || mRendererManager == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        ByteBuffer buffer = ByteBuffer.allocate(source.getByteCount());
        source.copyPixelsToBuffer(buffer);
        mRendererManager.startRenderOnMinPreview(buffer.array(), width, height);
        buffer.position(0);
        Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rendered.copyPixelsFromBuffer(buffer);
        int size = mBaseFace == null ? Math.min(width, height) : mBaseFace.getWidth();
        Bitmap preview = StyleUtil.getScaledSquareBitmap(rendered, size);
        if (mImageCache != null) {
            mImageCache.addBitmapToCache(key, preview, false);
            synchronized (mRealtimeKeys) {
                mRealtimeKeys.add(key);
            }
        }
        return preview;
    }
}
