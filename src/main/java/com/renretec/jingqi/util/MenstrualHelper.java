/*
 * Works out, for any date, whether it is a recorded or predicted period day, a fertile day or an
 * ovulation day, and computes day counts to the next period or fertile window. Predictions combine
 * period begin and end records from the database with the cycle length (mPeriod) and period length
 * (mDay) read from the application's Info. The constructor fixes "today" at midnight, and init
 * then loads the latest period that began on or before today. getMenstrualFlag first checks a
 * per-date record map. Future dates are predicted from the latest period, while earlier dates are
 * resolved through getMenstrualWithDay, which caches each period it rebuilds. reset re-reads Info
 * and the latest period and empties both caches.
 */
package com.renretec.jingqi.util;

import android.content.Context;

import com.renretec.jingqi.LehoApplication;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.db.SqlSelection;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Menstrual;
import com.renretec.jingqi.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class MenstrualHelper {
	private Context mContext;
	private DatabaseHelper mDatabaseHelper;
	private Info mInfo;
	private boolean mIsLoadRecord;
	private ArrayList<Menstrual> mMenstrualCache;
	private Menstrual mLatestMenstrual;
	/**
	 * Records keyed by their date as yyyy-MM-dd text, the same form getMenstrualFlag looks up.
	 */
	private ConcurrentHashMap<String, Record> mRecordCache;
	private Calendar mTodayCalendar;
	/**
	 * Upper bound for the latest-period queries; it is set only in the constructor, so reset keeps
	 * the original day.
	 */
	private String mTodayFormatText;

	public MenstrualHelper(Context context) {
		mContext = context;
		mDatabaseHelper = new DatabaseHelper(context);

		mMenstrualCache = new ArrayList<Menstrual>();
		mRecordCache = new ConcurrentHashMap<String, Record>();

		mTodayCalendar = getTodayCalendar();
		mTodayFormatText = DateUtil.format(mTodayCalendar.getTime(), "yyyy-MM-dd");

		// Must run after mTodayFormatText is set, because getLatestMenstrual filters on it.
		init();
	}

	private void init() {
		// Info supplies mPeriod and mDay, which every prediction below adds or divides as whole
		// days.
		mInfo = ((LehoApplication) mContext.getApplicationContext()).getInfo();
		mLatestMenstrual = getLatestMenstrual();

		synchronized (mMenstrualCache) {
			mMenstrualCache.clear();
		}
		mRecordCache.clear();
		// Makes the next getMenstrualFlag call load records again.
		mIsLoadRecord = false;
	}

	public void reset() {
		init();
	}

	/*
	 * 标志位: 0x01 经期, 0x02 易孕期, 0x04 排卵日, 0x08 其他日期, 0x10 有记录
	 */
	public int getMenstrualFlag(Date date) {
		int flag = 0x00;

		String dateText = DateUtil.format(date, "yyyy-MM-dd");

		Record cacheRecord = null;

		// Records are fetched only on the first call after init, for the month of that call's
		// date; later calls read only the map, so dates in other months find no record.
		if (mIsLoadRecord) {
			cacheRecord = mRecordCache.get(dateText);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			ArrayList<Record> records = mDatabaseHelper.getRecordInMonthForMenstrual(c.get(Calendar.YEAR),
					c.get(Calendar.MONTH));
			if (records != null) {
				for (Record r : records) {
					mRecordCache.put(DateUtil.format(r.mDate, "yyyy-MM-dd"), r);
				}
				cacheRecord = mRecordCache.get(dateText);
			}
			mIsLoadRecord = true;
		}

		if (cacheRecord != null) {
			flag |= 0x10;

			// A recorded begin or end day is reported as a period day at once, skipping every
			// prediction.
			if (cacheRecord.mIsBegin || cacheRecord.mIsEnd) {
				flag |= 0x01;
				return flag;
			}
		}

		if (mLatestMenstrual != null) {
			if (date.getTime() > mLatestMenstrual.mEndDate.getTime()) {
				/* 之后的日期 */
				Date nextBeginDate = DateUtil.addDays(mLatestMenstrual.mBeginDate, mInfo.mPeriod);

				if (nextBeginDate.getTime() < mLatestMenstrual.mEndDate.getTime()) {
					nextBeginDate.setTime(mLatestMenstrual.mEndDate.getTime());
				}

				// Whole days since the latest begin, reduced modulo the cycle length. With mPeriod
				// 28, mDay 5 and a begin on Jan 1, Jan 31 gives interval 30 and v 2. That is below
				// 5 and on or after Jan 29, so it counts as a period day. v 14 is ovulation, and v
				// 7 to 20 is fertile; ovulation is tested first, so day 14 gets only 0x04.
				int interval = (int) ((date.getTime() - mLatestMenstrual.mBeginDate.getTime()) / (1000 * 60 * 60 * 24));
				int v = interval % mInfo.mPeriod;

				// The date test keeps days still inside the first cycle after the latest period
				// from being predicted as period days.
				if (v < mInfo.mDay
						&& date.getTime() >= (DateUtil.addDays(mLatestMenstrual.mBeginDate, mInfo.mPeriod).getTime())) {
					flag |= 0x01;
				} else if (v == (mInfo.mPeriod - 14)) {
					flag |= 0x04;
				} else if (v >= (mInfo.mPeriod - 21)
						&& v <= (mInfo.mPeriod - 8)) {
					flag |= 0x02;
				} else {
					flag |= 0x08;
				}
			} else {
				/* 之前的日期 */
				if (date.getTime() >= mLatestMenstrual.mBeginDate.getTime()
						&& date.getTime() <= mLatestMenstrual.mEndDate.getTime()) {
					flag |= 0x01;
				} else {
					Menstrual m = getMenstrualWithDay(date);
					if (m != null) {
						flag |= 0x01;
					}
				}
			}
		}

		return flag;
	}

	/**
	 * Checks the cache first. It then takes the newest begin-or-end record on or before the date,
	 * and goes on only if that record is a begin without an end. If the next marker after the date
	 * is an end, the period runs from begin to end. Otherwise the period is taken to last mDay
	 * days, and the date must fall within them. For example, a begin on Mar 3 with mDay 5 ends Mar
	 * 8, so Mar 7 matches and Mar 9 returns null.
	 */
	public Menstrual getMenstrualWithDay(Date date) {
		synchronized (mMenstrualCache) {
			for (Menstrual m : mMenstrualCache) {
				if (date.getTime() >= m.mBeginDate.getTime() && date.getTime() <= m.mEndDate.getTime()) {
					return m;
				}
			}
		}

		String dateText = DateUtil.format(date, "yyyy-MM-dd");

		SqlSelection selection = new SqlSelection();
		selection.appendAndClause("_date <= ?", new String[] { dateText });
		selection.appendAndClause("(is_begin == ? OR is_end == ?)", new String[] { "1", "1" });

		Record beginRecord = mDatabaseHelper.getRecord(DatabaseHelper.sRecordMenstrualColumnsArray,
				selection.getSelection(), selection.getParameters(), "_date DESC", "1");
		Menstrual menstrual = null;

		if (beginRecord != null && beginRecord.mIsBegin && !beginRecord.mIsEnd) {
			selection = new SqlSelection();
			selection.appendAndClause("_date > ?", new String[] { dateText });
			selection.appendAndClause("(is_begin == ? OR is_end == ?)", new String[] { "1", "1" });

			Record endRecord = mDatabaseHelper.getRecord(DatabaseHelper.sRecordMenstrualColumnsArray,
					selection.getSelection(), selection.getParameters(), "_date ASC", "1");

			if (endRecord != null && !endRecord.mIsBegin) {
				menstrual = new Menstrual();
				menstrual.mBeginDate = beginRecord.mDate;
				menstrual.mEndDate = endRecord.mDate;
			} else {
				Date endDate = DateUtil.addDays(beginRecord.mDate, mInfo.mDay);
				if (date.getTime() <= endDate.getTime()) {
					menstrual = new Menstrual();
					menstrual.mBeginDate = beginRecord.mDate;
					menstrual.mEndDate = endDate;
				}
			}
		}

		// Only found periods are cached; a null result is looked up in the database again next
		// time.
		if (menstrual != null) {
			synchronized (mMenstrualCache) {
				mMenstrualCache.add(menstrual);
			}
		}

		return menstrual;
	}

	/**
	 * Newest begin on or before today. A record that is both begin and end makes a one-day period.
	 * Otherwise the end is the first end marker after the begin, up to today. If there is none, or
	 * the next marker is another begin, the end becomes begin plus mDay.
	 */
	public Menstrual getLatestMenstrual() {
		SqlSelection selection = new SqlSelection();
		selection.appendAndClause("is_begin = ?", new String[] { "1" });
		selection.appendAndClause("_date <= ?", new String[] { mTodayFormatText });

		Record beginRecord = mDatabaseHelper.getRecord(DatabaseHelper.sRecordMenstrualColumnsArray,
				selection.getSelection(), selection.getParameters(), "_date DESC", "1");
		Menstrual menstrual = null;

		if (beginRecord != null) {
			menstrual = new Menstrual();

			if (beginRecord.mIsEnd) {
				menstrual.mBeginDate = beginRecord.mDate;
				menstrual.mEndDate = beginRecord.mDate;
			} else {
				selection = new SqlSelection();
				selection.appendAndClause("(is_end = ? OR is_begin = ?)", new String[] { "1", "1" });
				selection.appendAndClause("_date > ?",
						new String[] { DateUtil.format(beginRecord.mDate, "yyyy-MM-dd") });
				selection.appendAndClause("_date <= ?", new String[] { mTodayFormatText });

				Record endRecord = mDatabaseHelper.getRecord(DatabaseHelper.sRecordMenstrualColumnsArray,
						selection.getSelection(), selection.getParameters(), "_date ASC",
						"1");
				if (endRecord != null && !endRecord.mIsBegin) {
					menstrual.mBeginDate = beginRecord.mDate;
					menstrual.mEndDate = endRecord.mDate;
				} else {
					menstrual.mBeginDate = beginRecord.mDate;
					menstrual.mEndDate = DateUtil.addDays(beginRecord.mDate, mInfo.mDay);
				}
			}
		}
		return menstrual;
	}

	/**
	 * Result is 0 when no period is recorded or the predicted start is today, and it is never
	 * negative.
	 */
	public int getNextMenstrualIntervalDay(Date todayDate) {
		Calendar nextMenstrual = getNextMenstrual(todayDate);
		int days = 0;

		if (nextMenstrual != null) {
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTime(todayDate);
			removeCalendarTime(todayCalendar);

			days = (int) ((nextMenstrual.getTimeInMillis() - todayCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
			days = Math.max(0, days);
		}

		return days;
	}

	/**
	 * 获取下一次月经开始时间
	 * 
	 * @param date
	 *            日期
	 * @return Calendar 下一次月经日期
	 */
	public Calendar getNextMenstrual(Date date) {
		Calendar nextMenstrual = null;

		if (mLatestMenstrual != null) {
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTime(date);
			removeCalendarTime(todayCalendar);

			nextMenstrual = Calendar.getInstance();
			nextMenstrual.setTime(mLatestMenstrual.mBeginDate);
			removeCalendarTime(nextMenstrual);

			// Steps whole cycles from the latest begin until strictly after the date, so a date
			// equal to a predicted start yields the one after it. For example, a begin on Jan 1
			// with period 28 and a date of Jan 29 gives Feb 26. mPeriod must be positive for the
			// loop to end.
			while (true) {
				nextMenstrual.add(Calendar.DAY_OF_MONTH, mInfo.mPeriod);
				if (todayCalendar.getTimeInMillis() < nextMenstrual.getTimeInMillis()) {
					break;
				}
			}
		}
		return nextMenstrual;
	}

	/**
	 * 取得距离下一次排卵期开始的天数
	 */
	public int getNextPailuanqiIntervalDay(Date todayDate) {
		int days = 0;
		Calendar nextMenstrual = getNextMenstrual(todayDate);

		if (nextMenstrual != null) {
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTime(todayDate);
			removeCalendarTime(todayCalendar);

			Calendar nextPailuanqi = Calendar.getInstance();
			nextPailuanqi.setTime(nextMenstrual.getTime());
			// The window is taken to open 21 days before the next start. If that day is not after
			// today, it moves on a cycle at a time. For example, a next start of Feb 26 gives Feb
			// 5; today Feb 10 with period 28 moves it to Mar 5.
			nextPailuanqi.add(Calendar.DAY_OF_MONTH, -21);
			while (true) {
				if (todayCalendar.getTimeInMillis() < nextPailuanqi.getTimeInMillis()) {
					break;
				} else {
					nextPailuanqi.add(Calendar.DAY_OF_MONTH, mInfo.mPeriod);
				}
			}

			days = (int) ((nextPailuanqi.getTimeInMillis() - todayCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));

			days = Math.max(0, days);
		}

		return days;
	}

	/**
	 * 取得月经周期第几天
	 */
	public int getMenstrualBeginIntervalDay(Date todayDate) {
		Calendar nextMenstrual = getNextMenstrual(todayDate);
		// With no recorded period, today counts as the first day.
		if (nextMenstrual == null) {
			return 1;
		}
		// One cycle back from the next start is the current cycle's start, and the +1 makes that
		// start day 1.
		nextMenstrual.add(Calendar.DAY_OF_MONTH, -mInfo.mPeriod);

		int days = (int) ((todayDate.getTime() - nextMenstrual.getTimeInMillis()) / (1000 * 60 * 60 * 24));

		days += 1;

		return days;
	}

	public int getPailuanqiBeginIntervalDay(Date todayDate) {
		Calendar nextMenstrual = getNextMenstrual(todayDate);
		if (nextMenstrual == null) {
			return 1;
		}
		// Counts 1-based from 21 days before the next start; the result is zero or negative when
		// the date lies before that day.
		nextMenstrual.add(Calendar.DAY_OF_MONTH, -21);

		int days = (int) ((todayDate.getTime() - nextMenstrual.getTimeInMillis()) / (1000 * 60 * 60 * 24));

		days += 1;

		return days;
	}

	/**
	 * Zeroing the time makes differences between two such calendars whole multiples of a day.
	 */
	private void removeCalendarTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private Calendar getTodayCalendar() {
		Calendar todayCalendar = Calendar.getInstance();
		removeCalendarTime(todayCalendar);
		return todayCalendar;
	}
}
