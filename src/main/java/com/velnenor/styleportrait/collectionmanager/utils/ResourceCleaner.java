/*
 * Removes files under the app's private files directory that belonged to deleted style records and
 * are not used by any remaining record. clean() builds one name list per record set through
 * collectResources, then deletes each name from the deleted set that is absent from the remaining
 * set. Each list holds a record's preview plus the resource names a FieldWalker reports while
 * walking the Style parsed from that record's JSON. The context is used only to resolve those
 * names to files.
 */
package com.velnenor.styleportrait.collectionmanager.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.styleportrait.collectionmanager.FileUtils;
import com.velnenor.styleportrait.collectionmanager.addonpack.FieldWalker;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.ThumbnailPostfix;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourceCleaner {
    private static final boolean DEBUG = false;
    private static final String TAG = "ResourceCleaner";
    private Context mContetx;

    private StyleRecord[] mRecordsDeleted;
    private StyleRecord[] mRecordsRemains;

    public ResourceCleaner(Context context, StyleRecord[] recordsDeleted, StyleRecord[] recordsRemains) {
        mRecordsDeleted = recordsDeleted;
        mRecordsRemains = recordsRemains;
        mContetx = context;
    }

    /**
     * A null deleted list deletes nothing, while a null remaining list lets every deleted name go,
     * whether it came from no records or from a failed collection. Example: deleted {a, b} with
     * remaining {b} deletes only a.
     */
    public void clean() {
        ArrayList<String> deletedResources = collectResources(mRecordsDeleted);
        ArrayList<String> remainsResources = collectResources(mRecordsRemains);
        if (deletedResources != null) {
            if (remainsResources == null) {
                for (String res : deletedResources) {
                    deleteFile(res);
                }
            } else {
                for (String res : deletedResources) {
                    if (!remainsResources.contains(res)) {
                        deleteFile(res);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty array, and also drops everything gathered so far when any
     * record has an empty object string or the walk throws.
     */
    private ArrayList<String> collectResources(StyleRecord[] records) {
        if (records != null && records.length != 0) {
            ArrayList<String> list = new ArrayList<>();

            for (StyleRecord sr : records) {
                list.add(sr.preview);

                // The anonymous callback below needs an effectively final local, since list itself
                // is reassigned to null on failure.
                ArrayList<String> finalList = list;
                FieldWalker.ResWalker wlk = new FieldWalker.ResWalker(new FieldWalker.ResWalker.Meeter() {
                    @Override
                    public void meet(Field field, Object obj, String res) {
                        // The contains check keeps walker names unique, but previews and snapshot
                        // names are added without it, so the list may hold repeats.
                        if (!finalList.contains(res)) {
                            finalList.add(res);
                            checkSnapshot(field, res);
                        }
                    }

                    @Override
                    public void meet(Field field, Object obj, String[] res) {
                        for (String r : res) {
                            if (!finalList.contains(r)) {
                                finalList.add(r);
                                checkSnapshot(field, r);
                            }
                        }
                    }

                    // For fields whose annotation asks for thumbnails, also queue one name per
                    // ThumbnailPostfix entry. Each name is the file name without extension, then
                    // the postfix, then ".png": the installer writes every snapshot as a PNG.
                    private void checkSnapshot(Field field, String filename) {
                        // To check if the resource file needs to clean up snapshot files.
                        IsResourceFile resAnno = field.getAnnotation(IsResourceFile.class);
                        if (resAnno != null && resAnno.needGenerateThumbnail()) {
                            // Remove thumbnails:
                            for (String postFix : ThumbnailPostfix.THUMBNAIL_POSTFIX) {
                                String nameWithoutExt = FileUtils.getFileNameNoExt(filename);
                                String snapFilename = nameWithoutExt + postFix + ".png";
                                finalList.add(snapFilename);
                            }
                        }
                    }
                });
                Style st;
                if (TextUtils.isEmpty(sr.object)) {
                    list = null;
                    break;
                } else {
                    st = Style.fromJson(sr.object);
                }
                try {
                    // The walk calls meet for each resource field of the parsed style, filling
                    // finalList, which is the same object as list.
                    wlk.walk(st);
                } catch (IllegalAccessException e) {
                    list = null;
                    break;
                }
            }
            return list;
        } else {
            return null;
        }
    }

    private void deleteFile(String path) {
        // Names are paths relative to getFilesDir(), and the result of delete() is not checked.
        File f = new File(mContetx.getFilesDir(), path);
        f.delete();
        // list() gives null when the parent is not a readable directory, which skips the folder
        // step. Only the immediate parent is checked, never higher folders.
        String[] remain = f.getParentFile().list();
        if (remain != null) {
            if (remain.length == 0) {
                // Remove the folder once it is empty.
                f.getParentFile().delete();
            }
        }
    }
}
