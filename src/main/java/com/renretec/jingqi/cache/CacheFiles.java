/*
 * Keeps a content-provider table that maps each request to the file holding its cached response,
 * and manages each row's lifetime. Rows are keyed by URI, the hash of the request params and the
 * auth level. insertCache adds or overwrites a row. getCacheFile looks a row up, drops it when its
 * file is gone or it has expired while the network is up, and otherwise stamps its access time.
 * removeExpiredEntries deletes expired rows and their files, then trims the table to MAX_CACHES in
 * access order.
 */
package com.renretec.jingqi.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.renretec.jingqi.util.NetworkUtil;
import com.renretec.jingqi.util.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Implements BaseColumns to get the _ID column name, used as the primary key and in WHERE_ID.
 */
public class CacheFiles implements BaseColumns {

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.garderel.guanjia.cache";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.garderel.guanjia.cache";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            CacheProvider.CONTENT_URI, "cache_content");

    public static final String CONTENT_NAME = "cache_content";
    public static final String URL = "URL";
    public static final String FILE_PATH = "file_path";
    public static final String UPDATE_TIME = "update_time";
    public static final String EXPIRES = "expires";
    public static final String ACCESS_TIME = "access_time";
    public static final String POSTHASH = "post_hash";
    public static final String AUTHLEVEL = "auth_level";

    static final String TABLE_NAME = "cache_content";
    /**
     * Built from the three key columns. Every where_value array below supplies URI, params hash
     * and auth level in this same order.
     */
    private static final String WHERE = SQLUtil.getSelectionAnd(new String[]{URL, POSTHASH, AUTHLEVEL});
    private static final String WHERE_ID = SQLUtil.getSelectionAnd(new String[]{_ID});

    public static File getCacheFile(Context context, CacheManager cm, RequestInfo info) {
        Cursor cursor = null;
        File file = null;
        String[] where_value = new String[3];
        where_value[0] = info.mUri;
        // Null params map to "0", which matches the column default, so every parameterless request
        // to a URI shares that hash value.
        if (info.mParams != null)
            where_value[1] = String.valueOf(info.mParams.hashCode());
        else
            where_value[1] = "0";

        where_value[2] = String.valueOf(info.mAuthLevel);
        ContentResolver cr = context.getContentResolver();
        cursor = cr.query(CONTENT_URI, null, WHERE, where_value, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(FILE_PATH));
                    long expires = cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRES));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATE_TIME));

                    file = new File(path);
                    if (file.exists()) {
                        // -2 marks an entry that never expires
                        if (expires == -2L) {
                            // Even a permanent entry gets its access time refreshed, so the
                            // access-ordered trim in removeExpiredEntries sees this read.
                            ContentValues values = new ContentValues();
                            values.put(ACCESS_TIME, System.currentTimeMillis());
                            cr.update(CONTENT_URI, values, WHERE, where_value);
                        } else {
                            long now = System.currentTimeMillis();
                            // An entry is stale once now passes update time plus expires. For
                            // example, a row updated at 1,000,000 ms with expires 3,600,000 turns
                            // stale after 4,600,000. It is deleted only when the network is
                            // available, so offline the old file is still returned.
                            if ((now - (expires + timestamp)) > 0 && NetworkUtil.isNetworkAvailable(context)) {
                                cr.delete(CONTENT_URI, WHERE, where_value);
                                file = null;
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(ACCESS_TIME, now);
                                cr.update(CONTENT_URI, values, WHERE, where_value);
                            }
                        }
                    } else {
                        // The row points at a file that no longer exists, so the row is removed
                        // and null is returned, giving the caller a cache miss.
                        cr.delete(CONTENT_URI, WHERE, where_value);
                        file = null;
                    }
                }
            } catch (Exception ex) {
                // Failures are logged, and any file already assigned is still returned. For
                // instance, if the access-time update throws, the existing file comes back.
                Log.w(CacheConstants.TAG, ex.getLocalizedMessage(), ex);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                        cursor = null;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return file;
    }

    static void insertCache(Context context, RequestInfo info, File respFile) {
        String[] where_value = new String[3];
        where_value[0] = info.mUri;
        if (info.mParams != null)
            where_value[1] = String.valueOf(info.mParams.hashCode());
        else
            where_value[1] = "0";

        where_value[2] = String.valueOf(info.mAuthLevel);

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(URL, info.mUri);
        values.put(FILE_PATH, respFile.getAbsolutePath());
        // update_time and access_time are declared NOT NULL with no default and are not written
        // here, so the insert succeeds only if the provider supplies them.
        values.put(EXPIRES, info.mExpires);
        values.put(POSTHASH, where_value[1]);
        values.put(AUTHLEVEL, info.mAuthLevel);
        // If a row already exists for the same key it is updated in place, otherwise a new row is
        // inserted, so a repeat download replaces its entry rather than duplicating it.
        Cursor cursor = cr.query(CONTENT_URI, null, WHERE, where_value, null);
        if (cursor != null && cursor.moveToFirst()) {
            cr.update(CONTENT_URI, values, WHERE, where_value);
        } else {
            cr.insert(CONTENT_URI, values);
        }
        if (cursor != null)
            cursor.close();
    }

    static void removeCache(Context context, String selection, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        // Deletes rows only, with a selection built by the caller. The cached files on disk are
        // not removed here.
        cr.delete(CONTENT_URI, selection, selectionArgs);
    }

    static void removeExpiredEntries(Context context) {
        // Locking on the class object serializes concurrent sweeps within this process.
        synchronized (CacheFiles.class) {
            final String[] projection = new String[]{
                    _ID, FILE_PATH, UPDATE_TIME, ACCESS_TIME, EXPIRES};
            ContentResolver cr = context.getContentResolver();

            Cursor cursor = cr.query(CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                int size = cursor.getCount();
                ArrayList<CacheInfo> list = new ArrayList<CacheInfo>(size);
                CacheInfo info = null;

                for (int i = 0; i < size; i++) {
                    cursor.moveToPosition(i);
                    info = new CacheInfo();
                    info.id = cursor.getInt(cursor.getColumnIndex(_ID));
                    info.filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                    info.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
                    info.accessTime = cursor.getLong(cursor.getColumnIndex(ACCESS_TIME));
                    info.expires = cursor.getLong(cursor.getColumnIndex(EXPIRES));
                    list.add(info);
                }
                cursor.close();
                // The loop below stops at the first entry that has not yet expired, so it depends
                // on CacheExpiredSortor's ordering.
                Collections.sort(list, new ListSortor.CacheExpiredSortor());
                long now = System.currentTimeMillis();
                Iterator<CacheInfo> iter = list.iterator();
                while (iter.hasNext()) {
                    info = iter.next();
                    // Permanent entries are skipped and never act as the stop point.
                    if (info.expires == -2L)
                        continue;

                    // The first unexpired entry ends the sweep, since the sort places the
                    // remaining entries after it.
                    if ((info.updateTime + info.expires) > now)
                        break;

                    if (!TextUtils.isEmpty(info.filePath))
                        new File(info.filePath).delete();
                    cr.delete(CONTENT_URI, WHERE_ID, new String[]{String.valueOf(info.id)});
                    // Removed entries leave the list, so the size check below counts only
                    // surviving rows.
                    iter.remove();
                }
                // Trims above MAX_CACHES (2000) after re-sorting by access order. For example,
                // 2005 survivors delete indices 2004 down to 2000, five entries, permanent ones
                // included.
                if (list.size() > CacheConstants.MAX_CACHES) {
                    Collections.sort(list, new ListSortor.CacheAccessSortor());
                    int index = list.size() - 1;
                    // Walking backward means list.remove(i) never shifts an index still to be
                    // visited.
                    for (int i = index; i >= CacheConstants.MAX_CACHES; i--) {
                        info = list.get(i);
                        if (!TextUtils.isEmpty(info.filePath))
                            new File(info.filePath).delete();
                        cr.delete(CONTENT_URI, WHERE_ID, new String[]{String.valueOf(info.id)});
                        list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Times here are epoch milliseconds, as System.currentTimeMillis writes them. expires is a
     * duration added to update_time, or -2 for a permanent entry.
     */
    static final void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(URL).append(" TEXT NOT NULL, ");
        sb.append(FILE_PATH).append(" TEXT NOT NULL, ");
        sb.append(UPDATE_TIME).append(" LONG NOT NULL, ");
        sb.append(EXPIRES).append(" LONG NOT NULL, ");
        sb.append(ACCESS_TIME).append(" LONG NOT NULL, ");
        sb.append(POSTHASH).append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append(AUTHLEVEL).append(" INTEGER NOT NULL DEFAULT 0");

        SQLUtil.createTable(db, TABLE_NAME, sb.toString());
    }
}
