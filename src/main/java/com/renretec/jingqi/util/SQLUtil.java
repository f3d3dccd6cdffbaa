package com.renretec.jingqi.util;

import android.database.sqlite.SQLiteDatabase;

public final class SQLUtil {

	private SQLUtil() {
		// NO-OP
	}

	/**
	 * For example, {"a", "b"} gives "a=? AND b=?".
	 */
	public static String getSelectionAnd(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(columns[i]).append("=?");
		}
		return sb.toString();
	}

	/**
	 * columns is the column definition list, without the parentheses.
	 */
	public static void createTable(SQLiteDatabase db, String table, String columns) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
	}
}
