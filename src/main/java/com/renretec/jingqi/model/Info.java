/*
 * Holds the settings row: the string constants name the database columns, and the public fields
 * carry the row id and the period, day and constellation values read from them.
 */
package com.renretec.jingqi.model;

/**
 * 
 * @ClassName: Info
 * @Description: 设置数据的实体类
 * 
 */
public class Info {

	// 周期
	public static final String COLUMN_PERIOD = "period";
	public static final String COLUMN_DAY = "day";
	// 星座
	public static final String COLUMN_CONSTELLATION = "constellation";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EXTRA1_TEXT = "extra1";
	public static final String COLUMN_EXTRA2_TEXT = "extra2";
	public static final String COLUMN_EXTRA3_INTEGER = "extra3";
	public static final String COLUMN_EXTRA4_INTEGER = "extra4";

	public long mId;

	/**
	 * NotificatonService compares day counts from MenstrualHelper directly against this value.
	 */
	public int mPeriod;
	public int mDay;
	public int mConstellation;
}
