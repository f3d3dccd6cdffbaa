/*
 * Keeps per-date records and rows of info values in a local SQLite database, with queries, a
 * date-keyed upsert, a bulk replace and deletes over them. Record reads go through the generic
 * getRecord and getRecordList, which query the record table and turn rows into Record objects with
 * RecordBuilder; the info table is read with InfoBuilder. The date helpers build their WHERE
 * clauses with SqlSelection and pass dates as yyyy-MM-dd strings. Every write stores _date in that
 * same format.
 */
package com.renretec.jingqi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each method that opens the helper's database handle closes it before returning, and all of them
 * are synchronized, so one never closes the handle under another. Failures are logged and
 * reported as null or false, never thrown.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Given to SQLiteOpenHelper, which calls onCreate on a fresh install and onUpgrade when this
	 * number rises above the stored version.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "jingqi.db";
	private static final String TABLE_RECORD = "record";
	private static final String TABLE_INFO = "info";

	/**
	 * Default projection for record queries; it leaves out user_id and the extra columns, so those
	 * are never read into a Record.
	 */
	public static final String[] sRecordColumnsArray = new String[] { "_id", "_date", "is_begin", "is_end", "weight",
			"temperature", "love", "symptom", "comment" };
	/**
	 * Projection for month views; with it RecordBuilder leaves weight, temperature, love, symptom
	 * and comment at their Record defaults.
	 */
	public static final String[] sRecordMenstrualColumnsArray = new String[] { "_id", "_date", "is_begin", "is_end" };
	public static final String[] sInfoColumnsArray = new String[] { "_id", "period", "day", "constellation" };

	/**
	 * Used only as the logging context for caught failures.
	 */
	private Context mContext;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the schema by running onUpgrade from version 0.
		onUpgrade(db, 0, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE " + TABLE_RECORD + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, _date DATE, is_begin BOOLEAN, is_end BOOLEAN, weight FLOAT, temperature FLOAT, love INTEGER, symptom TEXT, comment TEXT, extra1 TEXT, extra2 TEXT, extra3 INTEGER, extra4 INTEGER, extra5 FLOAT, extra6 FLOAT ); ");
		db.execSQL("CREATE TABLE " + TABLE_INFO + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,period INTEGER, day INTEGER,constellation INTEGER,extra1 TEXT, extra2 TEXT, extra3 INTEGER, extra4 INTEGER); ");
	}

	public Record getPreviousMenstrualRecord(Date date) {
		SqlSelection sqlSelection = new SqlSelection();
		// Dates are fixed-width, zero-padded yyyy-MM-dd text, so SQLite's string comparison orders
		// them by calendar date.
		sqlSelection.appendAndClause("_date < ?", new String[] { DateUtil.format(date, "yyyy-MM-dd") });
		sqlSelection.appendAndClause("(is_begin == ? OR is_end == ?)", new String[] { "1", "1" });
		// Descending order with limit 1 picks the nearest earlier flagged day: with a begin on the
		// 1st and an end on the 5th, a date of the 10th yields the row for the 5th.
		return getRecord(null, sqlSelection.getSelection(), sqlSelection.getParameters(), "_date desc", "1");
	}
	
	public Record getDayAfterMenstrualRecord(Date date) {
		SqlSelection sqlSelection = new SqlSelection();
		sqlSelection.appendAndClause("_date > ?", new String[] { DateUtil.format(date, "yyyy-MM-dd") });
		sqlSelection.appendAndClause("(is_begin == ? OR is_end == ?)", new String[] { "1", "1" });
		// Ascending order with limit 1 picks the nearest later flagged day; the strict comparison
		// excludes the given date itself.
		return getRecord(null, sqlSelection.getSelection(), sqlSelection.getParameters(), "_date ASC", "1");
	}
	

	public Record getRecord(Date date) {
		// No order is given, so if several rows share the date, the first one the query yields is
		// returned; null when none exists.
		return getRecord(null, "_date = ?", new String[] { DateUtil.format(date, "yyyy-MM-dd") }, null, null);
	}

	public ArrayList<Record> getRecordInMonthForMenstrual(int year, int month) {
		SqlSelection sqlSelection = new SqlSelection();
		Calendar calendar = Calendar.getInstance();
		// The month is zero-based as in Calendar, so month 2 means March; only the date part is
		// formatted, so the calendar's time fields do not matter.
		calendar.set(year, month, 1);

		sqlSelection.appendAndClause("_date >= ?", new String[] { DateUtil.format(calendar.getTime(), "yyyy-MM-dd") });
		calendar.add(Calendar.MONTH, 1);
		// This upper bound is inclusive and falls on the first day of the next month, so month 2
		// covers the 1st of March through the 1st of April.
		sqlSelection.appendAndClause("_date <= ?", new String[] { DateUtil.format(calendar.getTime(), "yyyy-MM-dd") });
		return getRecordList(sRecordMenstrualColumnsArray, sqlSelection.getSelection(), sqlSelection.getParameters(), null, null);
	}

	/**
	 * A null column array means the default projection; returns null when no row matches or the
	 * query fails.
	 */
	public synchronized Record getRecord(String[] columns, String selection, String[] selectionArgs, String orderby, String limit) {

		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = getReadableDatabase();
			cursor = sqLiteDatabase.query(TABLE_RECORD, columns == null ? sRecordColumnsArray : columns, selection,
					selectionArgs, null, null, orderby, limit);
			// Only the first row is built; any later rows in the result are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				RecordBuilder recordBuilder = new RecordBuilder();
				return recordBuilder.build(cursor);
			}
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return null;
	}

	public synchronized ArrayList<Record> getRecordList(String[] colums, String selection, String[] selectionArgs, String orderby, String limit) {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		// Records read before a failure are still returned
		ArrayList<Record> recordList = null;
		try {
			sqLiteDatabase = getReadableDatabase();
			// Returns an empty list when nothing matches and null when the query itself fails.
			cursor = sqLiteDatabase.query(TABLE_RECORD, colums == null ? sRecordColumnsArray : colums, selection, selectionArgs,
					null, null, orderby, limit);
			if (cursor != null) {
				recordList = new ArrayList<Record>();
				RecordBuilder recordBuilder = new RecordBuilder();
				while (cursor.moveToNext()) {
					recordList.add(recordBuilder.build(cursor));
				}
			}
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return recordList;
	}

	public synchronized boolean hasAvailableMenstrualRecord() {
		SqlSelection sqlSelection = new SqlSelection();
		sqlSelection.appendAndClause("_date <= ?", new String[] { DateUtil.format(new Date(), "yyyy-MM-dd") });
		sqlSelection.appendAndClause("is_begin == ?", new String[] { "1" });

		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;

		try {
			sqLiteDatabase = getReadableDatabase();
			// Only _id with limit 1 is fetched, because the answer is just whether any begin row
			// dated today or earlier exists.
			cursor = sqLiteDatabase.query(TABLE_RECORD, new String[] { "_id" }, sqlSelection.getSelection(), sqlSelection.getParameters(), null,
					null, null, "1");
			if (cursor != null) {
				return cursor.moveToFirst();
			}
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return false;
	}

	public synchronized boolean saveToRecord(Record record) {
		SQLiteDatabase sqLiteDatabase = null;

		try {
			sqLiteDatabase = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Booleans are stored as 1 or 0, which RecordBuilder turns back into true only for 1.
			cv.put("is_begin", record.mIsBegin);
			cv.put("is_end", record.mIsEnd);
			cv.put("weight", record.mWeight);
			cv.put("temperature", record.mTemperature);
			cv.put("love", record.mLove);
			cv.put("comment", record.mComment);
			cv.put("symptom", JsonUtil.toJson(record.mSymptomList));
			String dateString = DateUtil.format(record.mDate, "yyyy-MM-dd");
			// Updates every row with this date first; _date stays out of the values here since it
			// is the match key.
			int affectedNum = sqLiteDatabase.update(TABLE_RECORD, cv, "_date = ?", new String[] { dateString });
			if (affectedNum != 0) {
				return true;
			}

			// Reached only when no row had this date, so the date is added and a new row inserted;
			// insert returns -1 on failure.
			cv.put("_date", dateString);
			return sqLiteDatabase.insert(TABLE_RECORD, null, cv) != -1;
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return false;
	}
	
	public synchronized boolean saveToRecord(ArrayList<Record> recordList, boolean clear) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getWritableDatabase();
			// All deletes and inserts share one transaction; if anything throws before
			// setTransactionSuccessful, endTransaction in the finally block rolls it all back.
			sqLiteDatabase.beginTransaction();
			if (clear) {
				sqLiteDatabase.execSQL("DELETE FROM record;");
				// Resets the AUTOINCREMENT counter so the ids of the reinserted rows start again
				// at 1.
				sqLiteDatabase.execSQL("UPDATE sqlite_sequence SET seq ='0' WHERE name ='record';");
			}
			
			// Rows are inserted without looking for an existing date, so with clear false a date
			// already stored can end up in two rows.
			for (Record record : recordList) {
				ContentValues cv = new ContentValues();
				cv.put("is_begin", record.mIsBegin);
				cv.put("is_end", record.mIsEnd);
				cv.put("weight", record.mWeight);
				cv.put("temperature", record.mTemperature);
				cv.put("love", record.mLove);
				cv.put("comment", record.mComment);
				cv.put("symptom", JsonUtil.toJson(record.mSymptomList));
				cv.put("_date", DateUtil.format(record.mDate, "yyyy-MM-dd"));
				sqLiteDatabase.insert(TABLE_RECORD, null, cv);
			}
			
			sqLiteDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.endTransaction();
				sqLiteDatabase.close();
			}
		}

		return false;
	}

	public synchronized boolean updateRecordForMenstrual(Record record) {
		// An id of 0 or less cannot match a row, since AUTOINCREMENT ids start at 1, so false is
		// returned without opening the database.
		if (record.mId <= 0) {
			return false;
		}

		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Only the two flags are written; the row's other columns keep their stored values.
			cv.put("is_begin", record.mIsBegin);
			cv.put("is_end", record.mIsEnd);

			int affectedNum = sqLiteDatabase.update(TABLE_RECORD, cv, "_id = ?", new String[] { String.valueOf(record.mId) });
			if (affectedNum == 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return false;
	}

	public synchronized boolean removeFromRecord(int id) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getWritableDatabase();
			int affectedNum = sqLiteDatabase.delete(TABLE_RECORD, "_id = ?", new String[] { String.valueOf(id) });
			// True only when a row with this id existed and was deleted.
			return affectedNum > 0;
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return false;

	}

	public synchronized boolean removeFromRecord() {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getWritableDatabase();
			// A null where clause deletes every row and returns the count, so false also means the
			// table was already empty; unlike the bulk save with clear, the id counter is not
			// reset.
			int affectedNum = sqLiteDatabase.delete(TABLE_RECORD, null, null);
			return affectedNum > 0;
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return false;

	}

	// info database operation
	public synchronized Info getInfo() {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = getReadableDatabase();
			// No selection or order is given, so the first row the table returns is used; null
			// when the table is empty.
			cursor = sqLiteDatabase.query(TABLE_INFO, sInfoColumnsArray, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				InfoBuilder infoBuilder = new InfoBuilder();
				return infoBuilder.build(cursor);
			}
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return null;
	}

	public synchronized boolean saveToInfo(Info info) {

		SQLiteDatabase sqLiteDatabase = null;

		try {
			sqLiteDatabase = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("period", info.mPeriod);
			cv.put("day", info.mDay);
			cv.put("constellation", info.mConstellation);
			// An id of 0 or less inserts a new row; otherwise the row with that id is updated, and
			// a missing row gives false without inserting.
			if (info.mId <= 0) {
				return sqLiteDatabase.insert(TABLE_INFO, null, cv) != -1;
			} else {
				int affectedNum = sqLiteDatabase.update(TABLE_INFO, cv, "_id = ?", new String[] { String.valueOf(info.mId) });
				if (affectedNum == 0) {
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			GlobalUtil.logE(mContext, e.toString(), e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

		return false;
	}
}
