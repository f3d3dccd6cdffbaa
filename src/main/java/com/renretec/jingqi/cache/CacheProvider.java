/*
 * Serves the cache index table through a ContentProvider backed by its own SQLite file, cache.db.
 * Each operation ignores the Uri's path and works on the single table, passing selection and
 * arguments straight to SQLite. insert and update add the timestamps themselves, so callers supply
 * only the content columns. A change of schema version drops and recreates the table instead of
 * migrating it.
 */
package com.renretec.jingqi.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the cache index (CacheFiles' table) in a database of its own.
 */
public class CacheProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.garderel.guanjia.cache");

    private static final String DATABASE_NAME = "cache.db";
    /**
     * Raising this runs onUpgrade, which throws away every cached row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Created in onCreate; the database itself is only opened on the first query or write.
     */
    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CacheFiles.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cached data can simply be fetched again.
            db.execSQL("DROP TABLE IF EXISTS " + CacheFiles.TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Projection and sort order come from the caller; the uri is not consulted.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(CacheFiles.TABLE_NAME, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return CacheFiles.CONTENT_TYPE;
    }

    /**
     * Stamps the update and access times, which callers never supply.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long now = System.currentTimeMillis();
        // Copies values so that stamping the times leaves the caller's ContentValues unchanged.
        ContentValues row = new ContentValues(values);
        row.put(CacheFiles.UPDATE_TIME, now);
        row.put(CacheFiles.ACCESS_TIME, now);
        long id = mOpenHelper.getWritableDatabase().insert(CacheFiles.TABLE_NAME, null, row);
        // SQLiteDatabase.insert returns -1 on failure; null then tells the caller no row was
        // added.
        if (id < 0)
            return null;
        // e.g. row id 7 gives the passed uri with /7 appended.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * A new file path means new content, so the update time is stamped again.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = values;
        // Only a write of FILE_PATH refreshes UPDATE_TIME; updating other columns, such as the
        // access time, keeps the entry's age, so its expiry (update time plus expires) does not
        // move.
        if (values.containsKey(CacheFiles.FILE_PATH)) {
            row = new ContentValues(values);
            row.put(CacheFiles.UPDATE_TIME, System.currentTimeMillis());
        }
        return mOpenHelper.getWritableDatabase().update(CacheFiles.TABLE_NAME, row, selection,
                selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(CacheFiles.TABLE_NAME, selection,
                selectionArgs);
    }
}
