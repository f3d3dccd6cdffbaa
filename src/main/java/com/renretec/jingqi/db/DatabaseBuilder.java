package com.renretec.jingqi.db;

import android.database.Cursor;

/**
 * database entity builder interface
 * 
 * @param <T>
 *            entity
 */
public interface DatabaseBuilder<T> {
    /**
     * build entity by cursor
     * 
     * @param cursor
     *            text cursor
     * @return entity
     */
    public T build(Cursor cursor);
}
