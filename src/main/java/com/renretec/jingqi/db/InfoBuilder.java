/*
 * Turns the cursor's current row into an Info, reading _id, period, day and constellation as
 * integers.
 */
package com.renretec.jingqi.db;

import android.database.Cursor;

import com.renretec.jingqi.model.Info;

public class InfoBuilder implements DatabaseBuilder<Info> {
	@Override
	public Info build(Cursor cursor) {
		// A missing column throws IllegalArgumentException here, which getInfo catches, logs and
		// reports as null.
		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int periodIndex = cursor.getColumnIndexOrThrow("period");
		int dayIndex = cursor.getColumnIndexOrThrow("day");
		int constellationIndex = cursor.getColumnIndexOrThrow("constellation");

		Info info = new Info();
		info.mId = cursor.getInt(idIndex);
		info.mPeriod = cursor.getInt(periodIndex);
		info.mDay = cursor.getInt(dayIndex);
		info.mConstellation = cursor.getInt(constellationIndex);

		return info;
	}

}
