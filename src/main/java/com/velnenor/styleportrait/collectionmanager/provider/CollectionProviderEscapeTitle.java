/*
 * Wraps the base collection provider to adjust style rows as they are read and written. Queries on
 * the style URIs are made to include the pkg column and come back through CursorEscapeTitle, which
 * turns "@string/" titles into text from that package's resources. An insert returns null, with
 * nothing written, when StyleVersion.dissolve yields null or a version above DEFAULT. Accepted
 * rows get a favorite flag from the current favorite count and a display order one below the
 * current minimum of their group, and updates always receive such a fresh order. A delete records
 * the matched styles before deleting and the remaining ones afterwards, then passes both to
 * ResourceCleaner.
 */
package com.velnenor.styleportrait.collectionmanager.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.velnenor.styleportrait.collectionmanager.R;
import com.velnenor.styleportrait.collectionmanager.utils.ResourceCleaner;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionProviderEscapeTitle extends CollectionProvider {
    private static final String PKG_FIELD_NAME = CollectionContent.Style.Columns.PKG.getName();
    private static final String KEY_DISPLAY_ORDER =
            CollectionContent.Style.Columns.DISPLAY_ORDER.getName();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (isStyleQuery(uri)) {
            // The title wrapper reads pkg from the wrapped cursor, so pkg is added to the
            // projection even when the caller did not ask for it.
            String[] loadProjection = addPkgFieldIfNeed(projection);
            cursor = new CursorEscapeTitle(getContext(),
                    super.query(uri, loadProjection, selection, selectionArgs, sortOrder,
                    cancellationSignal));
        } else {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri uriInserted = null;
        if (isValidStyleVersion(values)) {
            // Runs before the favorite flag is set, so the group is chosen from any FAVORITE value
            // the caller supplied; with none, the row is placed among non-favorites.
            generateMinOrderNumber(values);
            String indexName = CollectionContent.Style.Columns.FAVORITE.getName();
            // A new style becomes a favorite only while fewer than 13 favorites exist
            if (Utils.getStylesCount(getContext(), indexName + "<>0") < Utils.MAX_FAV_COUNT) {
                values.put(CollectionContent.Style.Columns.FAVORITE.getName(), true);
            } else {
                values.put(CollectionContent.Style.Columns.FAVORITE.getName(), false);
            }
            uriInserted = super.insert(uri, values);
        }
        return uriInserted;
    }

    private boolean isValidStyleVersion(ContentValues values) {
        boolean result;
        String versionString = values.getAsString("version");
        Utils.StyleVersion version = Utils.StyleVersion.dissolve(versionString);
        if (version == null) {
            result = false;
        } else {
            // Accepts any version that compares at or below DEFAULT; a newer version shows a
            // toast, and an unparseable one is rejected without one.
            result = (Utils.StyleVersion.DEFAULT.compareTo(version) >= 0);
            if (!result) {
                Toast.makeText(getContext(), R.string.style_collection_toast_invalid_style_verion_txt,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    private boolean isAttributeFavorite(ContentValues values) {
        boolean isFavorite = false;
        if (values.containsKey(CollectionContent.Style.Columns.FAVORITE.getName())) {
            Integer iVal = values.getAsInteger(CollectionContent.Style.Columns.FAVORITE.getName());
            if (iVal != null && iVal != 0) {
                isFavorite = true;
            }
        }
        return isFavorite;
    }

    /**
     * Returns 0 when the query yields no row; for example, with non-favorite orders -3 and 5, a
     * non-favorite call returns -3.
     */
    private long getCurrentMinDisplayOrder(boolean isFavorite) {
        long minDisplayOrder = 0;
        String sql = "SELECT MIN(" + KEY_DISPLAY_ORDER + ") from "
                + CollectionContent.Style.TABLE_NAME + " where "
                + CollectionContent.Style.Columns.FAVORITE.getName() + "="
                + (isFavorite ? 1 : 0) + ";";
        Cursor cur = getDatabase(getContext()).rawQuery(sql, null);
        if (cur != null) {
            if (cur.getCount() != 0) {
                if (cur.moveToFirst()) {
                    minDisplayOrder = cur.getLong(0);
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
        return minDisplayOrder;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The caller's display order is always dropped, so every update moves the row to the front
        // of its group.
        values.remove(KEY_DISPLAY_ORDER);
        generateMinOrderNumber(values);
        return super.update(uri, values, selection, selectionArgs);
    }

    /**
     * Only fills the order when absent; continuing the example, -3 becomes -4, so newest rows sort
     * first when ordered ascending.
     */
    private ContentValues generateMinOrderNumber(ContentValues values) {
        if (!values.containsKey(KEY_DISPLAY_ORDER)) {
            boolean isFavorite = isAttributeFavorite(values);
            long minDisplayOrder = getCurrentMinDisplayOrder(isFavorite);
            values.put(KEY_DISPLAY_ORDER, minDisplayOrder - 1L);
        }
        return values;
    }

    private boolean isStyleQuery(Uri uri) {
        UriType type = matchUri(uri);
        return type == UriType.STYLE_ID || type == UriType.STYLE;
    }

    /**
     * A null projection stays null and is passed through unchanged; otherwise pkg is appended
     * once, and only when it is missing.
     */
    private String[] addPkgFieldIfNeed(String[] src) {
        String[] ret = null;
        if (src != null) {
            ret = src;
            boolean ok = false;
            for (String s : src) {
                if (PKG_FIELD_NAME.equals(s)) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                List<String> list = new ArrayList<String>(Arrays.asList(src));
                list.add(PKG_FIELD_NAME);
                ret = list.toArray(new String[list.size()]);
            }

        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // The matched rows must be read before super.delete removes them; the second read after
        // deletion gives the styles still stored, so the cleaner can compare the two.
        StyleRecord[] deleted = loadStyles(uri, null, where, selectionArgs);
        int ret = super.delete(uri, where, selectionArgs);
        StyleRecord[] remains = loadStyles(uri, null, null, null);
        ResourceCleaner cleaner = new ResourceCleaner(getContext(), deleted, remains);
        cleaner.clean();
        return ret;
    }

    /**
     * Returns null instead of an empty array when the cursor is null or has no rows, so
     * ResourceCleaner can receive null for either set.
     */
    private StyleRecord[] loadStyles(Uri uri,
                                     String[] projection, String selection, String[] selectionArgs) {
        StyleRecord[] ret = null;
        Cursor c = super.query(uri, projection, selection, selectionArgs, null);
        if (c != null) {
            if (c.getCount() < 1) {
                c.close();
            } else {
                c.moveToFirst();
                int size = c.getCount();
                ret = new StyleRecord[size];
                for (int i = 0; i < size; i++) {
                    ret[i] = new StyleRecord(c);
                    c.moveToNext();
                }
                c.close();
            }
        }
        return ret;
    }

    /**
     * Rewrites only the title column; every other getString call passes through unchanged.
     */
    private static class CursorEscapeTitle extends CursorWrapper {
        private static final String TITLE_FIELD_NAME =
                CollectionContent.Style.Columns.TITLE.getName();
        private int mTitleFieldIndex = -1;
        private Context mContext = null;

        public CursorEscapeTitle(Context context, Cursor cursor) {
            super(cursor);
            // super(cursor) has already run, so the null check only rejects the wrapper after
            // construction has started.
            if (cursor == null || context == null) {
                throw new IllegalArgumentException();
            }
            mContext = context;
            // The title index is fixed at construction and is -1 when the projection lacks title,
            // which turns the override into a pass-through.
            mTitleFieldIndex = cursor.getColumnIndex(TITLE_FIELD_NAME);
        }

        @Override
        public String getString(int columnIndex) {
            String ret = super.getString(columnIndex);
            if (mTitleFieldIndex >= 0) {
                if (columnIndex == mTitleFieldIndex) {
                    // Looked up on every call; addPkgFieldIfNeed makes sure pkg is present for
                    // style queries.
                    int indexPkg = getWrappedCursor().getColumnIndex(PKG_FIELD_NAME);
                    String pkg = getWrappedCursor().getString(indexPkg);
                    ret = retrieveString(ret, pkg);
                }
            }
            return ret;
        }

        // Resolves "@string/<key>" titles against the resources of the style's package
        private String retrieveString(String id, String pkg) {
            String ret = id;
            if (id == null || id.length() == 0
                    || pkg == null || pkg.length() == 0) {
                return ret;
            }

            if (id.startsWith("@string/")) {
                Context targetContext;
                try {
                    targetContext = mContext.createPackageContext(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return ret;
                }
                if (targetContext != null) {
                    // Takes everything after the first "/", so "@string/style_name" gives the key
                    // "style_name".
                    String key = id.substring(id.indexOf("/") + 1);
                    int r_id = targetContext.getResources().getIdentifier(key, "string", pkg);
                    // An unknown key yields null rather than the raw "@string/" text, while an
                    // uninstalled package above returns the raw text.
                    ret = (r_id == 0) ? null
                            : targetContext.getResources().getString(r_id);
                }
            }
            return ret;
        }

        @Override
        public void close() {
            super.close();
            // Drops the context reference once the cursor is closed, so a retained cursor does not
            // keep it alive.
            mContext = null;
        }
    }
}
