/*
 * Turns the cursor's current row into a Record without moving the cursor, so the caller must
 * position it first. Any column absent from the projection gets index -1 and its field keeps the
 * Record default, which lets the four-column month query reuse this builder.
 */
package com.renretec.jingqi.db;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.JsonUtil;

import java.text.ParseException;
import java.util.List;

public class RecordBuilder implements DatabaseBuilder<Record> {
	@Override
	public Record build(Cursor cursor) {
		int idIndex = cursor.getColumnIndex("_id");
		int dateIndex = cursor.getColumnIndex("_date");
		int is_beginIndex = cursor.getColumnIndex("is_begin");
		int is_endIndex = cursor.getColumnIndex("is_end");
		int weightIndex = cursor.getColumnIndex("weight");
		int temperatureIndex = cursor.getColumnIndex("temperature");
		int loveIndex = cursor.getColumnIndex("love");
		int symptomIndex = cursor.getColumnIndex("symptom");
		int commentIndex = cursor.getColumnIndex("comment");

		Record rd = new Record();
		if (idIndex >= 0)
			rd.mId = cursor.getInt(idIndex);

		if (dateIndex >= 0) {
			try {
				// An unparseable date is logged and mDate is left unset, so the rest of the row is
				// still built.
				rd.mDate = DateUtil.parseDate(cursor.getString(dateIndex), new String[] { "yyyy-MM-dd" });
			} catch (ParseException e) {
				GlobalUtil.logE(e.toString(), e);
			}
		}

		if (is_beginIndex >= 0)
			rd.mIsBegin = cursor.getInt(is_beginIndex) == 1;

		if (is_endIndex >= 0)
			rd.mIsEnd = cursor.getInt(is_endIndex) == 1;

		if (weightIndex >= 0)
			rd.mWeight = cursor.getFloat(weightIndex);

		if (temperatureIndex >= 0)
			rd.mTemperature = cursor.getFloat(temperatureIndex);

		if (loveIndex >= 0)
			rd.mLove = cursor.getInt(loveIndex);

		if (symptomIndex >= 0)
			rd.mSymptomList = JsonUtil.fromJsonToList(cursor.getString(symptomIndex), new TypeToken<List<Record.Symptom>>() {
			}.getType());

		if (commentIndex >= 0)
			rd.mComment = cursor.getString(commentIndex);

		return rd;
	}

}
