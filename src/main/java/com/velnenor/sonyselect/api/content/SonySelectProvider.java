/*
 * Serves a SQLite store of channels, lists and items through the ContentProvider calls, routing
 * each Uri by the URIMATCHER pattern table either to a plain table operation or to joins across
 * the listchannelmap and itemlistmap link tables. onCreate opens one writable database kept in db
 * and shared by every call, so it must run before the others. Writes addressed by list or channel
 * id, key or name notify the generic list or channel Uri built by Contract.ContentUri, while
 * collection and item writes notify the Uri they were given. A Uri that matches no case falls
 * through each switch and yields null, 0 or Uri.EMPTY.
 */
package com.velnenor.sonyselect.api.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The {@link ContentProvider} class for the Sony Select content
 *
 */
public class SonySelectProvider extends ContentProvider {

    /**
     * The AUTHORITY is used when matching URIs.
     */
    private static final String AUTHORITY = "*";

    /**
     * Codes returned by URIMATCHER for each registered path; every switch below keys on them, so
     * they must stay distinct and differ from UriMatcher.NO_MATCH (-1).
     */
    private static final int URIID_LIST = 1;
    private static final int URIID_LIST_WITH_KEY = 2;
    private static final int URIID_LISTS = 3;
    private static final int URIID_LISTS_NONEMPTY = 4;
    private static final int URIID_LISTS_FOR_CHANNEL = 5;
    private static final int URIID_LISTS_NONEMPTY_FOR_CHANNEL = 6;
    private static final int URIID_ITEM = 7;
    private static final int URIID_ITEMS = 8;
    private static final int URIID_ITEMS_FOR_LIST_ID = 9;
    private static final int URIID_ITEMS_FOR_CHANNEL_LISTORDER = 10;
    private static final int URIID_ITEMS_FOR_LIST_ID_SUBSET = 11;
    private static final int URIID_CHANNEL = 12;
    private static final int URIID_CHANNEL_WITH_NAME = 13;
    private static final int URIID_CHANNELS = 14;
    private static final int URIID_MAP_FOR_LISTCHANNEL = 15;
    private static final int URIID_RESET = 16;

    /**
     * Built with NO_MATCH as the root code, so a Uri fitting no pattern yields -1 and skips every
     * case.
     */
    private static final UriMatcher URIMATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Patterns are registered under the wildcard authority "*", so they match whatever
        // authority the provider is reached through; "#" accepts only a numeric segment and "*"
        // any one segment. The reset code is handled only by delete.
        URIMATCHER.addURI(AUTHORITY, "reset", URIID_RESET);
        // channels
        URIMATCHER.addURI(AUTHORITY, "channel", URIID_CHANNELS);
        URIMATCHER.addURI(AUTHORITY, "channel/#", URIID_CHANNEL);
        URIMATCHER.addURI(AUTHORITY, "channel/key/*", URIID_CHANNEL_WITH_NAME);

        // lists
        URIMATCHER.addURI(AUTHORITY, "list", URIID_LISTS);
        // "list/#" needs digits, so the literal segments "key", "channel" and "nonempty" never
        // match it.
        URIMATCHER.addURI(AUTHORITY, "list/#", URIID_LIST);
        URIMATCHER.addURI(AUTHORITY, "list/key/*", URIID_LIST_WITH_KEY);
        URIMATCHER.addURI(AUTHORITY, "list/channel/*", URIID_LISTS_FOR_CHANNEL);
        URIMATCHER.addURI(AUTHORITY, "list/nonempty", URIID_LISTS_NONEMPTY);
        URIMATCHER.addURI(AUTHORITY, "list/nonempty/channel/*", URIID_LISTS_NONEMPTY_FOR_CHANNEL);

        // items
        URIMATCHER.addURI(AUTHORITY, "item", URIID_ITEMS);
        URIMATCHER.addURI(AUTHORITY, "item/#", URIID_ITEM);
        URIMATCHER.addURI(AUTHORITY, "item/list/#", URIID_ITEMS_FOR_LIST_ID);
        // The list id, count and offset sit at path segments 2, 4 and 6, the indices query reads
        // them from; all three must be numeric to match.
        URIMATCHER.addURI(AUTHORITY, "item/list/#/count/#/offset/#", URIID_ITEMS_FOR_LIST_ID_SUBSET);
        // Channel name at segment 2 and list position at segment 4, as read by query.
        URIMATCHER.addURI(AUTHORITY, "item/channel/*/list/#", URIID_ITEMS_FOR_CHANNEL_LISTORDER);

        // List key at segment 2 and channel name at segment 4; only update handles this code.
        URIMATCHER.addURI(AUTHORITY, "listchannelmap/list/*/channel/*", URIID_MAP_FOR_LISTCHANNEL);
    }

    /**
     * Set once in onCreate and then used by every method without a null check, so those calls rely
     * on onCreate having run.
     */
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    // // // Content provider methods // // //

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        // Opens the writable database eagerly, so any cost or failure of opening happens here
        // rather than on the first request.
        db = databaseHelper.getWritableDatabase();
        return true;
    }

    /**
     * The id, key and name forms replace the caller's selection with their own bound one, while
     * the collection forms pass the caller's selection through. Returns the row count db.update
     * reports, or 0 for an unmatched Uri.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rows = 0;
        String selection_ = null;
        String[] selectionArgs_ = null;

        switch (URIMATCHER.match(uri)) {

        // update a list item
        case URIID_LIST:
            // The last segment is bound as a parameter, not spliced into SQL; for list/42 the
            // value "42" binds to _id.
            String listid = uri.getLastPathSegment();
            selection_ = "_id=?";
            selectionArgs_ = new String[] { listid };
            rows = db.update("list", values, selection_,
                    selectionArgs_);
            // Observers of the whole list collection are notified rather than this single-list
            // Uri.
            Uri lUri = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(lUri, null);
            break;

        // update list matching key
        case URIID_LIST_WITH_KEY:
            String key = uri.getLastPathSegment();
            selection_ = "key=?";
            selectionArgs_ = new String[] { key };
            rows = db.update("list", values, selection_,
                    selectionArgs_);
            Uri listOfListsKeys = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(listOfListsKeys, null);
            break;

        // update lists
        case URIID_LISTS:
            // The caller's selection and args apply unchanged, so a null selection updates every
            // list row.
            rows = db.update("list", values, selection,
                    selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        // update an item
        case URIID_ITEM:
            String itemid = uri.getLastPathSegment();
            selection_ = "_id=?";
            selectionArgs_ = new String[] { itemid };
            rows = db.update("item", values, selection_,
                    selectionArgs_);
            // Notifies the item Uri itself, unlike the list and channel cases.
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        // update items
        case URIID_ITEMS:
            rows = db.update("item", values, selection,
                    selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        // update channel
        case URIID_CHANNEL:
            String cid = uri.getLastPathSegment();
            selection_ = "_id=?";
            selectionArgs_ = new String[] { cid };
            rows = db.update("channel", values, selection_,
                    selectionArgs_);
            Uri channelUri = Contract.ContentUri.buildGenericChannelUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(channelUri, null);
            break;

        // update channel
        case URIID_CHANNEL_WITH_NAME:
            String name = uri.getLastPathSegment();
            selection_ = "name=?";
            selectionArgs_ = new String[] { name };
            rows = db.update("channel", values, selection_,
                    selectionArgs_);
            Uri channelUriName = Contract.ContentUri.buildGenericChannelUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(channelUriName, null);
            break;

        // update channels
        case URIID_CHANNELS:
            rows = db.update("channel", values, selection,
                    selectionArgs);
            Uri listOfChannelsUri = Contract.ContentUri.buildGenericChannelUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(listOfChannelsUri, null);
            break;

        // update listchannelmap
        case URIID_MAP_FOR_LISTCHANNEL:
            // For listchannelmap/list/K/channel/C the segments are listchannelmap, list, K,
            // channel, C, so index 2 is the list key and index 4 the channel name.
            List<String> segments = uri.getPathSegments();
            String listKeyChild = segments.get(2);
            String channelKeyParent = segments.get(4);
            rows = updateMapForListChannel(values, channelKeyParent, listKeyChild);
            // The mapping rows feed the per-channel list queries, which are served under list
            // Uris, so the generic list Uri is notified.
            Uri listOfLists = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(listOfLists, null);
            break;
        }

        // An unmatched Uri leaves rows at 0 and sends no notification.
        return rows;
    }

    /**
     * Returns a Cursor straight from db or from a join helper, or null when the Uri matches no
     * query case; reset and listchannelmap Uris also get null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String selection_ = null;
        String[] selectionArgs_ = null;

        switch (URIMATCHER.match(uri)) {

        // QUERY: specific list with list id
        case URIID_LIST:
            String listid = uri.getLastPathSegment();
            selection_ = "_id=?";
            selectionArgs_ = new String[] { listid };
            // Projection is honoured, but the caller's selection and sortOrder are ignored for
            // single-row lookups.
            c = db.query("list", projection, selection_, selectionArgs_,
                    null, null, null);
            break;

        // QUERY: specific list with list key
        case URIID_LIST_WITH_KEY:
            String key = uri.getLastPathSegment();
            selection_ = "key=?";
            selectionArgs_ = new String[] { key };
            c = db.query("list", projection, selection_, selectionArgs_,
                    null, null, null);
            break;

        // QUERY: all lists (aka the full list of lists)
        case URIID_LISTS:
            c = db.query("list", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;

        // QUERY: non empty lists
        case URIID_LISTS_NONEMPTY:
            // The join helpers ignore projection, selection and sortOrder and return their own
            // fixed columns, including the computed do_sync flag.
            c = queryNonEmptyLists();
            break;

        // QUERY: all lists in specific channel
        case URIID_LISTS_FOR_CHANNEL:
            String channel = uri.getLastPathSegment();
            c = queryAllListsForChannel(channel);
            break;

        // QUERY: non empty lists in specific channel
        case URIID_LISTS_NONEMPTY_FOR_CHANNEL:
            String channelName = uri.getLastPathSegment();
            c = queryNonEmptyListsForChannel(channelName);
            break;

        // QUERY: a specific item with id
        case URIID_ITEM:
            String itemid = uri.getLastPathSegment();
            selection_ = "_id=?";
            selectionArgs_ = new String[] { itemid };
            c = db.query("item", projection, selection_, selectionArgs_,
                    null, null, null);
            break;

        // QUERY: all items
        case URIID_ITEMS:
            c = db.query("item", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;

        // QUERY: specific items in specific list with list id
        case URIID_ITEMS_FOR_LIST_ID:
            String listId2 = uri.getLastPathSegment();
            c = queryItemsForListWithId(listId2);
            break;

        // QUERY: subset of items in specific list with list id
        case URIID_ITEMS_FOR_LIST_ID_SUBSET:
            // For item/list/7/count/20/offset/40 the segments are item, list, 7, count, 20,
            // offset, 40, giving listId 7, itemCount 20 and offset 40.
            String listId = uri.getPathSegments().get(2);
            String itemCount = uri.getPathSegments().get(4);
            String offsetCount = uri.getPathSegments().get(6);
            // Arguments are passed as offset then count, matching the helper's parameter order
            // rather than the order in the Uri.
            c = querySubSetOfItemsForListWithId (listId, offsetCount, itemCount);
            break;

        // QUERY: items matching query to channel name and list order
        case URIID_ITEMS_FOR_CHANNEL_LISTORDER:
            // For item/channel/news/list/2 the channel name is news and the list position is 2.
            List<String> segments = uri.getPathSegments();
            String channel2 = segments.get(2);
            String listOrder2 = segments.get(4);
            c = queryItemsForNonEmptyListInChannel(channel2, listOrder2);
            break;

        // QUERY: a specific channel
        case URIID_CHANNEL:
            String cid = uri.getLastPathSegment();
            selection_ = "_id=?";
            selectionArgs_ = new String[] { cid };
            c = db.query("channel", projection, selection_, selectionArgs_,
                    null, null, null);
            break;

        // QUERY: a specific channel
        case URIID_CHANNEL_WITH_NAME:
            String name = uri.getLastPathSegment();
            selection_ = "name=?";
            selectionArgs_ = new String[] { name };
            c = db.query("channel", projection, selection_, selectionArgs_,
                    null, null, null);
            break;

        // QUERY: all channels
        case URIID_CHANNELS:
            c = db.query("channel", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;
        }

        return c;
    }

    /**
     * Do a query on all non empty lists.
     */
    private Cursor queryNonEmptyLists () {
        // the idea here is to query the list table for lists for which
        // there is at least one item (note that this query has to
        // return the same columns as queryAllListsForChannel).

        String[] columns = new String [] {
                "b.*",
                "(b.last_sync + b.max_age - strftime('%s', 'now')) <= 0 AS do_sync" };

        // Starting from itemlistmap means only lists with at least one mapped item appear; a list
        // with three items joins to three identical rows.
        String table = "itemlistmap AS a LEFT JOIN list AS b ON b._id=a.list_id";

        // The distinct flag collapses those per-item duplicates to one row per list; no ordering
        // is applied.
        return db.query(true, table, columns, null, null, null, null, null, null);
    }

    /**
     * Do a query on all lists for a particular channel.
     */
    private Cursor queryAllListsForChannel (String channel) {
        // do_sync compares against Unix seconds: with last_sync 1000, max_age 600 and now 1700 the
        // expression is -100, which is <= 0, so do_sync is 1 and the list is due for a refresh.
        String[] columns = { "c.*",
                "(c.last_sync + c.max_age - strftime('%s', 'now')) <= 0 AS do_sync" };
        String[] selectionArgs = { channel };

        // LEFT JOINs keep the channel row even when it has no mapped lists, in which case one row
        // comes back with c.* all NULL.
        String table = "channel AS a LEFT JOIN listchannelmap AS b ON b.channel_id=a._id"
                + " LEFT JOIN list AS c ON c._id=b.list_id";

        String where = "a.name=?";

        // Lists come out in their per-channel display_order from listchannelmap, not in the list
        // table's own order.
        String orderby = "b.display_order ASC";

        return db.query(table, columns, where, selectionArgs, null, null, orderby);
    }

    /**
     * Do a query on all non empty lists for a particular channel.
     */
    private Cursor queryNonEmptyListsForChannel (String channel) {
        String[] columns = { "c.*",
                "(c.last_sync + c.max_age - strftime('%s', 'now')) <= 0 AS do_sync" };

        String[] selectionArgs = { channel };

        String table = "channel AS a LEFT JOIN listchannelmap AS b ON b.channel_id=a._id"
                + " LEFT JOIN list AS c ON c._id=b.list_id";

        // The IN subquery drops lists with no itemlistmap rows; because it tests c._id, it also
        // drops the all-NULL row a channel without lists would give.
        String where = "a.name=? AND c._id IN (SELECT DISTINCT d.list_id FROM itemlistmap AS d)";

        String orderby = "b.display_order ASC";

        return db.query(table, columns, where, selectionArgs, null, null, orderby);
    }

    /**
     * Gets a subset of items in a specific list.
     * For the case where offset+count goes beyond the count of items in list,
     * the cursor will contain as many items as possible.
     *
     * @param listId List containing wanted items
     * @param itemOffset Offset
     * @param itemCount Max number of items in result
     * @return Cursor
     */
    private Cursor querySubSetOfItemsForListWithId(String listId, String itemOffset, String itemCount) {
        String[] columns = { "a.list_id AS list_id", // used for hydration later
                "b.*" };

        String[] selectionArgs = { listId };

        String table = "itemlistmap AS a LEFT JOIN item AS b ON b._id=a.item_id";

        String where = "a.list_id=?";

        // display_order here is the position bulkInsertItemsForList assigned, counting from 0.
        String orderby = "a.display_order ASC";

        // SQLite's "offset,count" LIMIT form: offset 40 and count 20 give "40,20", the 41st to
        // 60th mappings in display order. A range running past the end returns only the rows that
        // exist. Both values come from numeric Uri segments.
        String limit = itemOffset + "," + itemCount;

        return db.query(table, columns, where, selectionArgs, null, null, orderby, limit);
    }

    /**
     * Gets all the items in a specific list.
     * @param listId List containing wanted items
     * @return Cursor
     */
    private Cursor queryItemsForListWithId(String listId) {
        String[] columns = { "a.list_id AS list_id", // used for hydration later
                "b.*" };

        String[] selectionArgs = { listId };

        String table = "itemlistmap AS a LEFT JOIN item AS b ON (b._id=a.item_id)";

        String where = "a.list_id=?";

        String orderby = "a.display_order ASC";

        // Same join and columns as the subset query but without a limit; a list id with no
        // mappings gives an empty cursor.
        return db.query(table, columns, where, selectionArgs, null, null, orderby);
    }

    /**
     * Gets the items of the non empty list at the given position in a channel.
     */
    private Cursor queryItemsForNonEmptyListInChannel(String channel, String listOrder2) {
        String[] columns = { "c.list_id AS list_id", // used for hydration later
                "d.*" };

        // Bound in placeholder order: the channel name for a.name, then the list position for the
        // LIMIT offset.
        String[] selectionArgs = { channel, listOrder2 };

        // Chains channel to its list links, to their item mappings, to the items, giving one row
        // per item mapping.
        String table = "channel AS a LEFT JOIN listchannelmap AS b ON b.channel_id=a._id"
                + " LEFT JOIN itemlistmap AS c ON c.list_id=b.list_id"
                + " LEFT JOIN item AS d ON d._id=c.item_id";

        // The subquery picks one list id from itemlistmap among the lists linked to this channel,
        // ordering candidates by itemlistmap display_order. LIMIT ?,1 skips listOrder2 candidates
        // and keeps the next, so "0" selects the first and "2" the third. A position past the last
        // candidate yields NULL and no rows.
        String where = "a.name=? AND b.list_id=(SELECT DISTINCT e.list_id FROM itemlistmap AS e"
                + " WHERE e.list_id IN (SELECT f.list_id FROM listchannelmap AS f WHERE f.channel_id=a._id)"
                + " ORDER BY e.display_order LIMIT ?,1)";

        // Items follow their order within the chosen list.
        String orderby = "c.display_order ASC";

        return db.query(table, columns, where, selectionArgs, null, null, orderby);
    }

    /**
     * Updates the row(s) in the listchannelmap with the specified values.
     * Channel is referred to by the channel name. List is referred to by key.
     * @param values values to set
     * @param channelKeyParent parent (channel)
     * @param listKeyChild child (list)
     * @return updated row count
     */
    private int updateMapForListChannel(ContentValues values, String channelKeyParent,
            String listKeyChild) {

        // Both subqueries turn names into ids, so the caller needs no ids. If either name matches
        // nothing, the subquery is NULL, the comparison is never true and 0 rows update.
        String where = "channel_id=(SELECT _id FROM channel WHERE name=?)"
                + " AND list_id=(SELECT _id FROM list WHERE key=?)";

        // Order follows the placeholders, channel name first and list key second, although the Uri
        // carries the list key first.
        String[] selectionArgs = { channelKeyParent, listKeyChild };

        return db.update("listchannelmap", values, where,
                selectionArgs);
    }

    /**
     * Id, key and name Uris get a single-row cursor type, and collection and join Uris a directory
     * type; reset, listchannelmap and unmatched Uris give null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (URIMATCHER.match(uri)) {
        case URIID_LIST:
        case URIID_LIST_WITH_KEY:
            type = "vnd.android.cursor.item/vnd.com.sonymobile.sonyselect.provider.list";
            break;
        case URIID_LISTS:
        case URIID_LISTS_NONEMPTY:
        case URIID_LISTS_FOR_CHANNEL:
        case URIID_LISTS_NONEMPTY_FOR_CHANNEL:
            type = "vnd.android.cursor.dir/vnd.com.sonymobile.sonyselect.provider.list";
            break;
        case URIID_ITEM:
            type = "vnd.android.cursor.item/vnd.com.sonymobile.sonyselect.provider.item";
            break;
        case URIID_ITEMS:
        case URIID_ITEMS_FOR_LIST_ID:
        case URIID_ITEMS_FOR_LIST_ID_SUBSET:
        case URIID_ITEMS_FOR_CHANNEL_LISTORDER:
            type = "vnd.android.cursor.dir/vnd.com.sonymobile.sonyselect.provider.item";
            break;
        case URIID_CHANNEL:
        case URIID_CHANNEL_WITH_NAME:
            type = "vnd.android.cursor.item/vnd.com.sonymobile.sonyselect.provider.channel";
            break;
        case URIID_CHANNELS:
            type = "vnd.android.cursor.dir/vnd.com.sonymobile.sonyselect.provider.channel";
            break;
        }
        return type;
    }

    /**
     * Inserts are accepted only on the three collection Uris and on list/channel/<name>; any other
     * Uri returns Uri.EMPTY without writing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = Uri.EMPTY;
        switch (URIMATCHER.match(uri)) {
        case URIID_LISTS: {
            // db.insert returns the new rowid, or -1 on failure, and that value becomes the id in
            // the returned Uri.
            long rowId = db.insert("list", null, values);
            newUri = Contract.ContentUri.buildListUri(uri.getAuthority(), rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            } break;
        case URIID_CHANNELS: {
            long rowId = db.insert("channel", null, values);
            newUri = Contract.ContentUri.buildChannelUri(uri.getAuthority(), rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            } break;
        case URIID_ITEMS: {
            long rowId = db.insert("item", null, values);
            newUri = Contract.ContentUri.buildItemUri(uri.getAuthority(), rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            } break;
        // Creates the list and links it to the named channel together, through
        // insertListForChannel.
        case URIID_LISTS_FOR_CHANNEL: {
            long rowId = insertListForChannel(uri, values);
            newUri = Contract.ContentUri.buildListUri(uri.getAuthority(), rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            } break;
        }
        return newUri;
    }

    /**
     * Runs the list insert and the mapping insert in one transaction, so an exception in either
     * rolls back both. Returns the id db.insert gave the list.
     */
    private long insertListForChannel(Uri uri, ContentValues values) {
        long newListId = -1;
        try {
            db.beginTransaction();

            String key = "display_order";
            // With no display_order supplied, 1000 is used, which sorts after any lower explicit
            // positions in the ascending channel queries.
            int listNumber = 1000;
            if (values.containsKey(key)) {
                listNumber = values.getAsInteger(key);
                // Removing the key keeps display_order out of the list row so it is written only
                // to the mapping; this changes the caller's ContentValues.
                values.remove(key);
            }

            newListId = db.insert("list", null, values);

            String parentKey = uri.getLastPathSegment();

            // Without a column list, SQLite fills listchannelmap by position, so that table must
            // have exactly these three columns in this order; the AS names do not matter. The ids
            // are numbers formatted into the text, while the channel name is bound. One mapping
            // row is inserted per channel with that name, and none if there is none. Example: list
            // 12 at order 3 in channel news gives (news's _id, 12, 3).
            String sql = "INSERT INTO listchannelmap SELECT _id AS channel_id, " +
                    Long.toString(newListId) + " AS list_id, " +
                    Integer.toString(listNumber) + " AS display_order FROM channel WHERE name=?";
            db.execSQL(sql, new String[] { parentKey });

            // Without this mark, endTransaction rolls back both inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return newListId;
    }

    /**
     * Same routing as update, plus reset. Id, key and name forms use their own bound selection,
     * while collection forms use the caller's, so a null selection deletes every row of that
     * table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        String selection_ = null;
        String[] selectionArgs_ = null;
        switch (URIMATCHER.match(uri)) {

        // RESET: ALL
        case URIID_RESET:
            // reset is delegated to DatabaseHelper on the shared db and always reports 1 row; no
            // change notification is sent.
            databaseHelper.reset(db);
            rows = 1;
            break;

        // DELETE: specific list item with list id
        case URIID_LIST:
            selection_ = "_id=?";
            selectionArgs_ = new String[] { uri.getLastPathSegment() };
            rows = db.delete("list", selection_, selectionArgs_);
            // As in update, observers of the whole list collection are notified.
            Uri lUri = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(lUri, null);
            break;

        // DELETE: specific list item with list key
        case URIID_LIST_WITH_KEY:
            selection_ = "key=?";
            selectionArgs_ = new String[] { uri.getLastPathSegment() };
            rows = db.delete("list", selection_, selectionArgs_);
            Uri listOfListsKeys = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(listOfListsKeys, null);
            break;

        // DELETE: lists
        case URIID_LISTS:
            rows = db.delete("list", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        // DELETE: item with item id
        case URIID_ITEM:
            selection_ = "_id=?";
            selectionArgs_ = new String[] { uri.getLastPathSegment() };
            rows = db.delete("item", selection_, selectionArgs_);
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        // DELETE: items
        case URIID_ITEMS:
            rows = db.delete("item", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        // DELETE: channel with id
        case URIID_CHANNEL:
            selection_ = "_id=?";
            selectionArgs_ = new String[] { uri.getLastPathSegment() };
            rows = db.delete("channel", selection_, selectionArgs_);
            Uri channelUri = Contract.ContentUri.buildGenericChannelUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(channelUri, null);
            break;

        // DELETE: channel
        case URIID_CHANNEL_WITH_NAME:
            selection_ = "name=?";
            selectionArgs_ = new String[] { uri.getLastPathSegment() };
            rows = db.delete("channel", selection_, selectionArgs_);
            Uri channelUriName = Contract.ContentUri.buildGenericChannelUri(uri.getAuthority());
            getContext().getContentResolver().notifyChange(channelUriName, null);
            break;

        // DELETE: channels
        case URIID_CHANNELS:
            rows = db.delete("channel", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        }
        return rows;
    }

    /**
     * Only item/list/<id> is handled; any other Uri inserts nothing and returns 0 instead of
     * falling back to ContentProvider's row-by-row insert.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsInserted = 0;
        switch (URIMATCHER.match(uri)) {
        case URIID_ITEMS_FOR_LIST_ID: {
            String listId = uri.getLastPathSegment();
            rowsInserted = bulkInsertItemsForList(listId, values);
            // Notifies the list-items Uri even when no rows were given.
            getContext().getContentResolver().notifyChange(uri, null);
            } break;
        }
        return rowsInserted;
    }

    /**
     * Inserts each item and maps it to listId in the order given, all in one transaction. Returns
     * values.length, because every iteration counts, including items whose own insert was ignored.
     */
    private int bulkInsertItemsForList(String listId, ContentValues[] values) {
        int rowCount = 0;
        try {
            db.beginTransaction();
            int position = 0;
            for (ContentValues itemValues : values) {

                // CONFLICT_IGNORE skips an item row that conflicts with an existing one instead of
                // failing the batch; the list then maps the existing row by its given id.
                long itemId = db.insertWithOnConflict("item", null,
                            itemValues, SQLiteDatabase.CONFLICT_IGNORE);
                // When the item insert was ignored, the _id supplied in the values is used so the
                // existing row is still mapped; with no _id supplied, itemId stays -1 and that
                // value is mapped.
                if (itemId == -1 && itemValues.containsKey("_id")) {
                    itemId = itemValues.getAsLong("_id");
                }

                ContentValues vals = new ContentValues();
                vals.put("list_id", listId);
                vals.put("item_id", itemId);
                // position counts from 0 within this call: the first item gets display_order 0 and
                // the second 1. It does not continue after mappings already stored for the list.
                vals.put("display_order", position++);

                // CONFLICT_IGNORE skips a mapping row that violates a table constraint, leaving
                // any existing row untouched.
                db.insertWithOnConflict("itemlistmap", null,
                        vals, SQLiteDatabase.CONFLICT_IGNORE);

                rowCount++;
            }

            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // item and mapping in the batch.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        return rowCount;
    }
}
