/*
 * Installs and removes style add-on packages. handleInstall opens the add-on package's context,
 * reads its descriptor through AddonParserAndroid, and clears the rows and files an earlier
 * install left behind. It then copies the add-on's resources and inserts one style row per style
 * pack through the CollectionContent provider. FieldWalker.ResWalker hands each resource field to
 * ResWalkerMeeter, which copies the file into a per-package folder under the app's files directory
 * and points the field at the copy. For annotated fields the meeter also writes scaled PNG
 * snapshots. Subclasses supply each style's flags, its display order and a hook run before each
 * insert.
 */
package com.velnenor.styleportrait.collectionmanager.installer;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.velnenor.styleportrait.collectionmanager.FileUtils;
import com.velnenor.styleportrait.collectionmanager.RawFileUtils;
import com.velnenor.styleportrait.collectionmanager.addonpack.AddonParser;
import com.velnenor.styleportrait.collectionmanager.addonpack.Descriptor;
import com.velnenor.styleportrait.collectionmanager.addonpack.FieldWalker;
import com.velnenor.styleportrait.collectionmanager.addonpack.StylePack;
import com.velnenor.styleportrait.collectionmanager.provider.CollectionContent;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.engine.deco.DecoEngine;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Subclasses decide the flags and ordering of the styles they install, while the sequence of
 * install and uninstall steps stays fixed here.
 */
public abstract class AddonInstaller {
    private static final String TAG = "AddonInstaller";

    private static final boolean DEBUG = false;

    /**
     * Provider selection for style rows whose favorite column is nonzero; installStyles counts
     * these rows to cap the number of favorites.
     */
    private static final String STYLE_FAVORITE_SELECTION = "favorite<>0";

    /**
     * Removes every style row tagged with the package name, and ignores null or empty names
     * without touching the provider.
     */
    public static void handleUninstall(final Context contex, final String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        removeStyleInDb(contex, packageName);
    }

    /**
     * Returns false for a null or empty name, or when createPackageContext cannot find the
     * package. Once the context exists it returns true, even if the descriptor is null and nothing
     * gets inserted.
     */
    public boolean handleInstall(final Context context, final String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        Descriptor descriptor;
        Context addonContext = null;
        try {
            // Flags 0 asks for a plain package context. Its resources and assets are where
            // AddonParserAndroid and RawFileUtils read the add-on's files from.
            addonContext = context.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        AddonParser parser = new AddonParserAndroid(addonContext);
        descriptor = parser.getDescriptor();

        // Deleting the old rows before inserting keeps a reinstall from duplicating styles for
        // this package. They go before the files are copied, as the provider's delete removes the
        // files that no remaining row names.
        if (isPackageInDbStyle(context, packageName)) {
            removeStyleInDb(context, packageName);
        }
        // Wiping the package folder matters because the single-name meet skips any target that
        // already exists, so updated resources from a new version would otherwise never be copied.
        // ResWalkerMeeter recreates the folder.
        FileUtils.deleteTree(new File(context.getFilesDir(), packageName));

        // Resources are copied first because the walker writes package-relative paths into the
        // descriptor's resource fields, and installStyles then serializes those packs into the
        // OBJECT column.
        copyResourceAndUpdateResourcePath(context, addonContext, packageName, descriptor);
        installStyles(context, packageName, descriptor);

        return true;
    }

    /**
     * Hook called once per style pack, just before that pack's row is built and inserted.
     */
    protected abstract void onBeforeInstallStyle(Context context, String packageName);

    // STYLE
    protected static class StyleAttribute {
        public boolean deleteable;
        public boolean editable;
        public boolean favorite;
        public boolean movable;
    }

    /**
     * May return null, in which case createAttributeJson falls back to deleteable, editable,
     * movable and not favorite.
     */
    protected abstract StyleAttribute attribute(Context context);

    /**
     * A null result leaves DISPLAY_ORDER out of the inserted values, so this insert does not set
     * that column.
     */
    protected abstract Long displayOrder(Context context);

    /**
     * Called once per style pack. installStyles may clear favorite on the returned object before
     * the row is written.
     */
    private StyleAttribute createAttributeJson(Context context) {
        StyleAttribute attr = attribute(context);
        if (attr == null) {
            attr = new StyleAttribute();
            attr.deleteable = true;
            attr.editable = true;
            attr.favorite = false;
            attr.movable = true;
        }
        return attr;
    }

    /**
     * True when at least one style row carries this package name; a null cursor counts as no rows.
     * The cursor is closed before returning.
     */
    private static boolean isPackageInDbStyle(Context context, String packageName) {
        Cursor cursor = context.getContentResolver().query(
                CollectionContent.Style.CONTENT_URI,
                null,
                "pkg=?",
                new String[] {
                    packageName
                },
                null);
        boolean isInDb = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return isInDb;
    }

    /**
     * Walks the descriptor's fields and passes each resource name to ResWalkerMeeter. An
     * IllegalAccessException ends the walk and is only logged: fields visited before it keep their
     * rewritten paths, and the rest keep the names from the add-on.
     */
    private static void copyResourceAndUpdateResourcePath(Context context, Context addonContext,
            String packageName, Descriptor descriptor) {
        FieldWalker.ResWalker resWalker =
                new FieldWalker.ResWalker(new ResWalkerMeeter(context, addonContext, packageName));
        try {
            resWalker.walk(descriptor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row per style pack, each tagged with the package name and the descriptor's
     * version. A null descriptor inserts nothing. EngineUtils.fillStyle runs on the pack before
     * toString serializes it into the OBJECT column.
     */
    private void installStyles(Context context, String packageName, Descriptor descriptor) {
        Uri styleUri = CollectionContent.Style.CONTENT_URI;
        if (descriptor != null) {
            for (StylePack stylePack : descriptor.styles) {
                onBeforeInstallStyle(context, packageName);
                ContentValues styleCv = new ContentValues();
                styleCv.put(CollectionContent.Style.Columns.VERSION.getName(), descriptor.version);
                styleCv.put(CollectionContent.Style.Columns.NAME.getName(), stylePack.name);
                styleCv.put(CollectionContent.Style.Columns.TITLE.getName(), stylePack.title);
                styleCv.put(CollectionContent.Style.Columns.PKG.getName(), packageName);
                styleCv.put(CollectionContent.Style.Columns.PREVIEW.getName(), stylePack.preview);
                EngineUtils.fillStyle(context, stylePack);
                styleCv.put(CollectionContent.Style.Columns.OBJECT.getName(), stylePack.toString());
                // displayOrder is asked anew for every pack rather than once per install.
                Long d = displayOrder(context);
                if (d != null) {
                    styleCv.put(CollectionContent.Style.Columns.DISPLAY_ORDER.getName(), d);
                }
                StyleAttribute sa = createAttributeJson(context);
                // The favorite count is taken again for each pack, so favorites inserted earlier
                // in this loop count too. If the cap is N and N-1 favorites exist, the first
                // favorite pack stays a favorite and later ones go in as non-favorite. A null
                // cursor leaves the flag as given.
                Cursor cursor = context.getContentResolver().query(styleUri, null,
                        STYLE_FAVORITE_SELECTION, null, null);
                // Too many favorites already: install this one as non-favorite
                if (cursor != null && cursor.getCount() >= Utils.MAX_FAV_COUNT) {
                    sa.favorite = false;
                }
                if(cursor != null) {
                    cursor.close();
                }
                styleCv.put(CollectionContent.Style.Columns.DELETEABLE.getName(), sa.deleteable ? 1 : 0);
                styleCv.put(CollectionContent.Style.Columns.EDITABLE.getName(), sa.editable ? 1 : 0);
                styleCv.put(CollectionContent.Style.Columns.FAVORITE.getName(), sa.favorite ? 1 : 0);
                styleCv.put(CollectionContent.Style.Columns.MOVABLE.getName(), sa.movable ? 1 : 0);
                context.getContentResolver().insert(styleUri, styleCv);
            }
        }
    }

    /**
     * Deletes every style row whose pkg column equals the name, whatever its flags.
     */
    public static void removeStyleInDb(Context context, String packageName) {
        Uri styleUri = CollectionContent.Style.CONTENT_URI;
        context.getContentResolver().delete(styleUri, "pkg=?",
                new String[] {packageName});

    }
    /**
     * Issues the same pkg=? delete as removeStyleInDb, so it removes every style row of the
     * package.
     */
    public static void removeUserCreatedStyleInDb(Context context, String packageName) {
        Uri styleUri = CollectionContent.Style.CONTENT_URI;
        context.getContentResolver().delete(styleUri, "pkg=?",
                new String[] {packageName});
    }

    /**
     * Receives each resource field found by the walker. It copies the named file out of the add-on
     * into filesDir/<package> and rewrites the field to <package>/<name>, a path relative to
     * filesDir.
     */
    private static class ResWalkerMeeter implements FieldWalker.ResWalker.Meeter {
        private Context mContext;
        private final String mPkgName;
        private final File mPkgFolder;
        private final File mRootFolder;
        /**
         * Reads raw files through the add-on's context, not the host app's.
         */
        private RawFileUtils mRawFileUtils = null;

        public ResWalkerMeeter(Context context, Context addonContext, String addonPkgName) {
            mContext = context;
            mPkgName = addonPkgName;
            mRootFolder = context.getFilesDir();
            mPkgFolder = new File(mRootFolder, mPkgName);
            // Recreates the folder here because handleInstall has just deleted it.
            if (!mPkgFolder.exists())
                mPkgFolder.mkdirs();
            mRawFileUtils = new RawFileUtils(addonContext);
        }

        @Override
        public void meet(Field field, Object object, String resName) {
            boolean needGenerateThumbnail = false;
            IsResourceFile resAnno = field.getAnnotation(IsResourceFile.class);
            if (resAnno != null) {
                needGenerateThumbnail = resAnno.needGenerateThumbnail();
            }
            File target = new File(mPkgFolder, resName);
            // A name that FileUtils.isInside places outside the package folder is skipped, and the
            // field keeps its original value.
            if (!isInsidePkgFolder(target)) {
                return;
            }
            // An existing file is neither copied again nor given new snapshots, but the field
            // below is still rewritten.
            if (!target.exists()) {
                mRawFileUtils.createFileThroughStream(resName, target);
                if (needGenerateThumbnail) {
                    createDecoSnapshotEx(resName, mPkgFolder, object);
                }
            }

            // Reflection errors are logged and leave the field holding the add-on's name, while
            // the copied file stays in place.
            try {
                field.set(object, new File(mPkgName, resName).getPath());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void meet(Field field, Object object, String[] resNames) {
            boolean needGenerateThumbnail = false;
            IsResourceFile resAnno = field.getAnnotation(IsResourceFile.class);
            if (resAnno != null) {
                needGenerateThumbnail = resAnno.needGenerateThumbnail();
            }
            for (int i = 0; i < resNames.length; i++) {
                String resName = resNames[i];
                File target = new File(mPkgFolder, resName);
                if (!isInsidePkgFolder(target)) {
                    continue;
                }
                mRawFileUtils.createFileThroughStream(resName, target);
                if (needGenerateThumbnail) {
                    createDecoSnapshotEx(resName, mPkgFolder, object);
                }
                resNames[i] = new File(mPkgName, resName).getPath();
            }
        }

        private boolean isInsidePkgFolder(File target) {
            return FileUtils.isInside(mPkgFolder, target);
        }

        /**
         * Writes 0.3-scale PNG snapshots of a .png or .svg resource, one per size index, named
         * <name>_<11|43|169>_snapshot.png in dir; other extensions produce nothing. Names without
         * extension that contain "portrait" use the portrait size indexes, and all others use the
         * landscape ones.
         */
        private void createDecoSnapshotEx(String resNameWithExt, File dir, Object object) {
            final String resName = FileUtils.getFileNameNoExt(resNameWithExt);
            final String resExtName = FileUtils.getFileNameExt(resNameWithExt);

            // Size indexes of the snapshots to generate (landscape by default)
            int[] sizeIndexArray = new int[] {
                    DecoFrame.LANDSCAPE_11, DecoFrame.LANDSCAPE_43, DecoFrame.LANDSCAPE_169
            };
            if (resName.contains("portrait")) {
                sizeIndexArray = new int[] {
                        DecoFrame.PORTRAIT_11, DecoFrame.PORTRAIT_43, DecoFrame.PORTRAIT_169
                };
            }

            // Objects that are not a DecoFrame get TYPE_SCALE as their deco type instead of a
            // targettype read from the object.
            int decoType = DecoFrame.TYPE_SCALE;
            if (object instanceof DecoFrame) {
                DecoFrame deco = (DecoFrame) object;
                decoType = deco.targettype;
            }
            // Raw bytes are looked up by the name without its extension. Null bytes yield no PNG
            // snapshots.
            byte[] rawByte = mRawFileUtils.getRaw(resName);
            if (".png".equalsIgnoreCase(resExtName)) {
                Bitmap snapshot = null;
                Bitmap rawbitmap = null;
                if (rawByte != null) {
                    try {
                        // Decoding the region that spans the full width and height yields the
                        // whole image. An IOException leaves rawbitmap null, and no PNG snapshots
                        // are written.
                        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(rawByte, 0,
                                rawByte.length, false);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Rect rect = new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
                        rawbitmap = decoder.decodeRegion(rect, options);
                        decoder.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (rawbitmap != null) {
                    Matrix matrix = new Matrix();
                    // Scaling by 0.3 turns a 1600x1200 resource into a 480x360 snapshot, which is
                    // freed only after the loop because all three sizes reuse it.
                    matrix.postScale(0.3f, 0.3f);
                    snapshot = Bitmap.createBitmap(rawbitmap, 0, 0, rawbitmap.getWidth(),
                            rawbitmap.getHeight(), matrix, true);
                    rawbitmap.recycle();
                }

                if (snapshot != null) {
                    for (int i = 0; i < sizeIndexArray.length; i++) {
                        int sizeIndex = sizeIndexArray[i];
                        String strSizeIndex = null;
                        Bitmap clipBitmap = null;
                        // Only decos of target type 1 are cropped to the snapshot's aspect ratio
                        if (sizeIndex == DecoFrame.LANDSCAPE_169) {
                            strSizeIndex = "169";
                            if (decoType == DecoFrame.TYPE_CLIP) {
                                int width = snapshot.getWidth();
                                int height = snapshot.getHeight();
                                // A 480x360 (4:3) snapshot is not 16:9, so it is cropped to
                                // 480x270. The gap is (360 - 270) / 2 = 45, and source rows 45 to
                                // 315 fill the whole clip.
                                if (((float) width / (float) height) != (16f / 9f)) {
                                    clipBitmap = Bitmap.createBitmap(snapshot.getWidth(),
                                            snapshot.getHeight() * 3 / 4, Bitmap.Config.ARGB_8888);
                                    Paint paint = new Paint();
                                    final Canvas canvas = new Canvas(clipBitmap);
                                    final Rect rectDst = new Rect(0, 0, clipBitmap.getWidth(),
                                            clipBitmap.getHeight());
                                    final Rect rectSrc = new Rect(rectDst);
                                    final int gap = (height - clipBitmap.getHeight()) / 2;
                                    rectSrc.top = gap;
                                    rectSrc.bottom = height - gap;
                                    canvas.drawBitmap(snapshot, rectSrc, rectDst, paint);
                                }
                            }
                        } else if (sizeIndex == DecoFrame.LANDSCAPE_43) {
                            strSizeIndex = "43";
                            if (decoType == DecoFrame.TYPE_CLIP) {
                                int width = snapshot.getWidth();
                                int height = snapshot.getHeight();
                                // Only a 16:9 snapshot is cut to 4:3 by keeping the middle three
                                // quarters of its width. For example, 640x360 becomes 480x360 with
                                // a gap of 80 columns on each side; any other ratio is saved
                                // uncropped.
                                if (((float) width / (float) height) == (16f / 9f)) {
                                    clipBitmap = Bitmap.createBitmap(snapshot.getWidth() * 3 / 4,
                                            snapshot.getHeight(), Bitmap.Config.ARGB_8888);
                                    Paint paint = new Paint();
                                    final Canvas canvas = new Canvas(clipBitmap);
                                    final Rect rectDst = new Rect(0, 0, clipBitmap.getWidth(),
                                            clipBitmap.getHeight());
                                    final Rect rectSrc = new Rect(rectDst);
                                    final int gap = (width - clipBitmap.getWidth()) / 2;
                                    rectSrc.left = gap;
                                    rectSrc.right = width - gap;
                                    canvas.drawBitmap(snapshot, rectSrc, rectDst, paint);
                                }
                            }
                        } else if (sizeIndex == DecoFrame.PORTRAIT_169) {
                            strSizeIndex = "169";
                            if (decoType == DecoFrame.TYPE_CLIP) {
                                int width = snapshot.getWidth();
                                int height = snapshot.getHeight();
                                // Any ratio other than 9:16 keeps the middle three quarters of the
                                // width. A 360x480 (3:4) snapshot becomes 270x480, which is 9:16,
                                // with a gap of 45.
                                if (((float) width / (float) height) != (9f / 16f)) {
                                    clipBitmap = Bitmap.createBitmap(snapshot.getWidth() * 3 / 4,
                                            snapshot.getHeight(), Bitmap.Config.ARGB_8888);
                                    Paint paint = new Paint();
                                    final Canvas canvas = new Canvas(clipBitmap);
                                    final Rect rectDst = new Rect(0, 0, clipBitmap.getWidth(),
                                            clipBitmap.getHeight());
                                    final Rect rectSrc = new Rect(rectDst);
                                    final int gap = (width - clipBitmap.getWidth()) / 2;
                                    rectSrc.left = gap;
                                    rectSrc.right = width - gap;
                                    canvas.drawBitmap(snapshot, rectSrc, rectDst, paint);
                                }
                            }
                        } else if (sizeIndex == DecoFrame.PORTRAIT_43) {
                            strSizeIndex = "43";
                            if (decoType == DecoFrame.TYPE_CLIP) {
                                int width = snapshot.getWidth();
                                int height = snapshot.getHeight();

                                // Only a 9:16 snapshot is trimmed to 3:4 by keeping the middle
                                // three quarters of its height. For example, 270x480 becomes
                                // 270x360 with a gap of 60.
                                if (((float) width / (float) height) == (9f / 16f)) {
                                    clipBitmap = Bitmap.createBitmap(snapshot.getWidth(),
                                            snapshot.getHeight() * 3 / 4, Bitmap.Config.ARGB_8888);
                                    Paint paint = new Paint();
                                    final Canvas canvas = new Canvas(clipBitmap);
                                    final Rect rectDst = new Rect(0, 0, clipBitmap.getWidth(),
                                            clipBitmap.getHeight());
                                    final Rect rectSrc = new Rect(rectDst);
                                    final int gap = (height - clipBitmap.getHeight()) / 2;
                                    rectSrc.top = gap;
                                    rectSrc.bottom = height - gap;
                                    canvas.drawBitmap(snapshot, rectSrc, rectDst, paint);
                                }
                            }
                        } else if (sizeIndex == DecoFrame.LANDSCAPE_11) {
                            strSizeIndex = "11";
                            if (decoType == DecoFrame.TYPE_CLIP) {
                                int width = snapshot.getWidth();
                                int height = snapshot.getHeight();

                                // A 16:9 or 4:3 snapshot is cut to a centered square as wide as
                                // its height, so 480x360 gives 360x360 from columns 60 to 420.
                                // Other ratios, including ones already square, are saved as they
                                // are.
                                if (((float) width / (float) height) == (16f / 9f)
                                        || (float) width / (float) height == (4f / 3f)) {
                                    clipBitmap = Bitmap.createBitmap(snapshot.getHeight(),
                                            snapshot.getHeight(), Bitmap.Config.ARGB_8888);
                                    Paint paint = new Paint();
                                    final Canvas canvas = new Canvas(clipBitmap);
                                    final Rect rectDst = new Rect(0, 0, clipBitmap.getWidth(),
                                            clipBitmap.getHeight());
                                    final Rect rectSrc = new Rect(rectDst);
                                    final int gap = (width - clipBitmap.getWidth()) / 2;
                                    rectSrc.left = gap;
                                    rectSrc.right = width - gap;
                                    canvas.drawBitmap(snapshot, rectSrc, rectDst, paint);
                                }
                            }
                        } else if (sizeIndex == DecoFrame.PORTRAIT_11) {
                            strSizeIndex = "11";
                            if (decoType == DecoFrame.TYPE_CLIP) {
                                int width = snapshot.getWidth();
                                int height = snapshot.getHeight();

                                // Portrait counterpart: a 9:16 or 3:4 snapshot keeps a centered
                                // square as tall as its width, so 360x480 gives 360x360 from rows
                                // 60 to 420.
                                if (((float) width / (float) height) == (9f / 16f)
                                        || (float) width / (float) height == (3f / 4f)) {
                                    clipBitmap = Bitmap.createBitmap(snapshot.getWidth(),
                                            snapshot.getWidth(), Bitmap.Config.ARGB_8888);
                                    Paint paint = new Paint();
                                    final Canvas canvas = new Canvas(clipBitmap);
                                    final Rect rectDst = new Rect(0, 0, clipBitmap.getWidth(),
                                            clipBitmap.getHeight());
                                    final Rect rectSrc = new Rect(rectDst);
                                    final int gap = (height - clipBitmap.getHeight()) / 2;
                                    rectSrc.top = gap;
                                    rectSrc.bottom = height - gap;
                                    canvas.drawBitmap(snapshot, rectSrc, rectDst, paint);
                                }
                            }
                        }
                        // Portrait and landscape indexes share the same suffixes, so each resource
                        // gets _11, _43 and _169 files. When no clip was made, the uncropped
                        // snapshot is saved.
                        String ssName = resName + "_" + strSizeIndex + "_snapshot.png";
                        if (clipBitmap != null)
                            FileUtils.createPngFileByBitmap(clipBitmap, dir, ssName);
                        else
                            FileUtils.createPngFileByBitmap(snapshot, dir, ssName);
                        if (clipBitmap != null && !clipBitmap.isRecycled()) {
                            clipBitmap.recycle();
                        }
                    }
                }
                if (snapshot != null && !snapshot.isRecycled()) {
                    snapshot.recycle();
                }
            }

            // SVG snapshots are rendered by DecoEngine for each size index at scale 0.3 and saved
            // without cropping, whatever the deco type. A null render skips that size.
            if (".svg".equalsIgnoreCase(resExtName)) {
                for (int i = 0; i < sizeIndexArray.length; i++) {
                    final int sizeIndex = sizeIndexArray[i];
                    Bitmap snapshot = DecoEngine.createSvgSnapshot(mContext, rawByte, sizeIndex,
                            0.3f);
                    String strSizeIndex = null;
                    if (sizeIndex == DecoFrame.LANDSCAPE_169) {
                        strSizeIndex = "169";
                    } else if (sizeIndex == DecoFrame.LANDSCAPE_43) {
                        strSizeIndex = "43";
                    } else if (sizeIndex == DecoFrame.PORTRAIT_169) {
                        strSizeIndex = "169";
                    } else if (sizeIndex == DecoFrame.PORTRAIT_43) {
                        strSizeIndex = "43";
                    } else if (sizeIndex == DecoFrame.LANDSCAPE_11) {
                        strSizeIndex = "11";
                    } else if (sizeIndex == DecoFrame.PORTRAIT_11) {
                        strSizeIndex = "11";
                    }
                    if (snapshot != null) {
                        String ssName = resName + "_" + strSizeIndex + "_snapshot.png";
                        FileUtils.createPngFileByBitmap(snapshot, dir, ssName);
                        if (snapshot != null && !snapshot.isRecycled()) {
                            snapshot.recycle();
                        }
                    }
                }
            }
        }
    }
}
