package com.velnenor.styleportrait.collectionmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import com.velnenor.styleportrait.collectionmanager.FileUtils;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bound by the action of its own class name: hands out the collection's files and stores the
 * styles the user makes in the editor.
 */
public class CollectionManagerService extends Service {

    private final ICollectionManagerService.Stub mBinder = new ICollectionManagerService.Stub() {
        @Override
        public byte[] getRes(String path) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            File file = new File(getFilesDir(), path);
            if (!FileUtils.isInside(getFilesDir(), file)) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                FileUtils.streamCopy(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return out.toByteArray();
        }

        /**
         * An id with no row (-1 for a new style) stores a new editable and deleteable style under
         * its own custompkg_/customname_ names; otherwise that row gets the new title, style and
         * preview.
         */
        @Override
        public void insertOrEditStyle(int styleId, String title, String style, String previewPath) {
            StyleRecord sr = new StyleRecord(CollectionManagerService.this, styleId);
            boolean isNew = sr._id <= 0;
            if (isNew) {
                String stamp = String.valueOf(System.currentTimeMillis());
                sr.pkg = Utils.CUSTOMPKG_PREFIX + stamp;
                sr.name = Utils.CUSTOMNAME_PREFIX + stamp;
                sr.version = Utils.STYLE_VERSION_DEFAULT;
                sr.deleteable = true;
                sr.editable = true;
                sr.movable = true;
                sr.favorite = true;
            }
            sr.title = title;
            sr.object = style;
            String oldPreview = sr.preview;
            sr.preview = copyPreview(sr.pkg, previewPath, oldPreview);
            if (isNew) {
                sr.insert(CollectionManagerService.this, false);
            } else {
                sr.update(CollectionManagerService.this, false);
                if (oldPreview != null && !oldPreview.equals(sr.preview)) {
                    new File(getFilesDir(), oldPreview).delete();
                }
            }
        }
    };

    /**
     * Copies the picture to files/&lt;pkg&gt;/ and returns its path relative to getFilesDir(), or
     * the fallback if it cannot be copied.
     */
    private String copyPreview(String pkg, String previewPath, String fallback) {
        if (previewPath == null) {
            return fallback;
        }
        File src = new File(previewPath);
        if (Binder.getCallingUid() != Process.myUid()
                && FileUtils.isInside(new File(getApplicationInfo().dataDir), src)) {
            return fallback;
        }
        File dir = new File(getFilesDir(), pkg);
        dir.mkdirs();
        try {
            FileUtils.createFileThroughFile(src, new File(dir, src.getName()));
        } catch (IOException e) {
            e.printStackTrace();
            return fallback;
        }
        return new File(pkg, src.getName()).getPath();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
