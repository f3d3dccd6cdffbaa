/*
 * Keeps up to two SQLite handles on one database file, one read-only and one read-write. Each is
 * opened lazily and reused while it stays open. The methods synchronize on the instance, so
 * concurrent callers share one handle, and close releases both so that later calls open fresh
 * ones.
 */
package com.renretec.jingqi.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BaseDatabaseHelper {
    private String mDBFile;
    protected SQLiteDatabase mReadonlyDataBase;
    protected SQLiteDatabase mReadWriteDataBase;

    public BaseDatabaseHelper(String dbFile) {
        this.mDBFile = dbFile;
    }

    /**
     * 以只读方式打开database
     * 
     * @return SQLiteDatabase
     * @throws SQLException
     */
    public synchronized SQLiteDatabase openReadonlyDataBase()
            throws SQLException {
        // A handle that was closed elsewhere fails isOpen and is replaced by a new one.
        if (mReadonlyDataBase != null && mReadonlyDataBase.isOpen()) {
            return mReadonlyDataBase;
        }
        mReadonlyDataBase = SQLiteDatabase.openDatabase(mDBFile, null,
                SQLiteDatabase.OPEN_READONLY);
        return mReadonlyDataBase;
    }

    /**
     * 以读写的方式打开Database
     * 
     * @return SQLiteDatabase
     * @throws SQLException
     */
    public synchronized SQLiteDatabase openReadWriteDataBase()
            throws SQLException {
        if (mReadWriteDataBase != null && mReadWriteDataBase.isOpen()) {
            return mReadWriteDataBase;
        }
        // Without the create flag, opening fails with an SQLiteException when the file does not
        // exist.
        mReadWriteDataBase = SQLiteDatabase.openDatabase(mDBFile, null,
                SQLiteDatabase.OPEN_READWRITE);
        return mReadWriteDataBase;
    }

    /**
     * Closes and clears both connections, so the next open call opens a new one.
     */
    public synchronized void close() {
        if (mReadonlyDataBase != null) {
            mReadonlyDataBase.close();
            mReadonlyDataBase = null;
        }
        if (mReadWriteDataBase != null) {
            mReadWriteDataBase.close();
            mReadWriteDataBase = null;
        }
    }


}
