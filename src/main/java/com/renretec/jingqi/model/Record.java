/*
 * Holds one day's record: the COLUMN_ constants name the database columns, and the public fields
 * hold the decoded values. Symptom pairs a type code with a level, and the TYPE_ constants list
 * the codes used for symptoms and for mLove. isEmpty decides whether the record holds any user
 * data at all. Its "empty" test treats 0, false, null and an empty list or comment as "not
 * entered".
 */
package com.renretec.jingqi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renretec.jingqi.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: Record
 * @Description: 每天的数据的实体类
 * 
 */
public final class Record {
	// 经期开始
	public static final String COLUMN_IS_BEGIN = "is_begin";
	// 经期结束
	public static final String COLUMN_IS_END = "is_end";
	// 体重
	public static final String COLUMN_WEIGHT = "weight";
	// 体温
	public static final String COLUMN_TEMPERATURE = "temperature";
	// 爱爱类型
	public static final String COLUMN_LOVE = "love";
	// 某日期
	public static final String COLUMN_DATE = "_date";
	public static final String COLUMN_COMMENT = "comment";
	// 身体症状
	public static final String COLUMN_SYMPTOM = "symptom";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EXTRA1_TEXT = "extra1";
	public static final String COLUMN_EXTRA2_TEXT = "extra2";
	public static final String COLUMN_EXTRA3_INTEGER = "extra3";
	public static final String COLUMN_EXTRA4_INTEGER = "extra4";
	public static final String COLUMN_EXTRA5_FLOAT = "extra5";
	public static final String COLUMN_EXTRA6_FLOAT = "extra6";

	public int mId;

	public boolean mIsBegin;
	public boolean mIsEnd;
	public float mWeight;
	public float mTemperature;
	/**
	 * The TYPE_LOVE_ codes start at 1, so the default 0 means no choice was made, and isEmpty
	 * relies on that.
	 */
	public int mLove;
	public Date mDate;
	public String mComment;
	public List<Symptom> mSymptomList;

	/**
	 * Symptom codes run 1 through 10, each one more than the last, so 0 never names a symptom.
	 */
	public static final int TYPE_SYMPTOM_LIANG = 1;
	public static final int TYPE_SYMPTOM_RUFANGZHANGTONG = TYPE_SYMPTOM_LIANG + 1;
	public static final int TYPE_SYMPTOM_BIANMI = TYPE_SYMPTOM_RUFANGZHANGTONG + 1;
	public static final int TYPE_SYMPTOM_FENCI = TYPE_SYMPTOM_BIANMI + 1;
	public static final int TYPE_SYMPTOM_EXIN = TYPE_SYMPTOM_FENCI + 1;
	public static final int TYPE_SYMPTOM_SHENTISUANTONG = TYPE_SYMPTOM_EXIN + 1;
	public static final int TYPE_SYMPTOM_TOUTONG = TYPE_SYMPTOM_SHENTISUANTONG + 1;
	public static final int TYPE_SYMPTOM_FUZHANG = TYPE_SYMPTOM_TOUTONG + 1;
	public static final int TYPE_SYMPTOM_BAIDAIYICHANG = TYPE_SYMPTOM_FUZHANG + 1;
	public static final int TYPE_SYMPTOM_FUZHONG = TYPE_SYMPTOM_BAIDAIYICHANG + 1;

	public static final int TYPE_LOVE_NO = 1;
	public static final int TYPE_LOVE_YAO = TYPE_LOVE_NO + 1;
	public static final int TYPE_LOVE_TAO = TYPE_LOVE_YAO + 1;

	/**
	 * 
	 * @ClassName: Symptom
	 * @Description: 症状数据实体类
	 * 
	 */
	public static class Symptom implements Serializable {
		@Expose
		@SerializedName("type")
		public int mType;
		@Expose
		@SerializedName("level")
		public int mLevel;

		/**
		 * Leaves mType and mLevel at 0; the one-argument form leaves only mLevel at 0.
		 */
		public Symptom() {
		}

		public Symptom(int type) {
			mType = type;
		}

		public Symptom(int type, int level) {
			mType = type;
			mLevel = level;
		}
	}

	/**
	 * 
	 * @Title: isEmpty
	 * @Description: 是否没有任何数据
	 */
	public boolean isEmpty() {
		// Uses "not greater than 0" rather than "equals 0", so a negative or NaN weight or
		// temperature also counts as no data. For example, a record with only mWeight = 52.5
		// returns false, while one with only mLove = 0 and an empty symptom list returns true.
		return !mIsBegin && !mIsEnd && !(mWeight > 0f) && !(mTemperature > 0f) && mLove == 0
				&& (mSymptomList == null || mSymptomList.size() <= 0)
				&& !StringUtil.isNotEmpty(mComment);
	}
}
