/*
 * Keeps one shared instance that records today's year, 1-based month and day when it is first
 * created, and offers date helpers on the "yyyy-MM-dd" text form: month lengths, formatting,
 * parsing and day differences. calculatePregnancyTime chains these helpers: it parses two date
 * strings, moves each back 279 days, then shifts both years forward past the stored year. The
 * stored date is set only in the constructor, so it does not change while the instance lives.
 */
package com.renretec.jingqi.achartengine;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarManager {

	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";

	private Context mContext;
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static CalendarManager instance;
	private int mYear;
	private int mMonth;
	private int mDay;
	private final int MILLISECOND_TO_DAY = 1000 * 3600 * 24;

	static public CalendarManager getInstance(Context context) {
		// Locking on the class makes concurrent first calls build only one instance.
		synchronized (CalendarManager.class) {
			if (instance == null) {
				instance = new CalendarManager(context);
			}
			return instance;
		}
	}

	private CalendarManager(Context context) {
		this.mContext = context;
		initCurrentTime();
	}

	private void initCurrentTime() {
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		mYear = todayCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 stores March as 3, matching the 1-based months
		// the other methods take.
		mMonth = todayCalendar.get(Calendar.MONTH) + 1;
		mDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 根据年月 获取对应的月份 天数
	 */
	public int getDayCountsByYearAndMonth(int year, int month) {
		Log.i("calendar", "year:" + year + ">>>>" + "month:" + month);
		// Any month outside 1 to 12, such as 0 or 13, falls through to 28. Example: (2000, 2)
		// gives 29 because 2000 is divisible by 400, while (1900, 2) gives 28.
		int dayCounts = 0;
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8|| month == 10 || month == 12) {
			dayCounts = 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			dayCounts = 30;
		} else if (month == 2 && isLeapYeay(year)) {
			dayCounts = 29;
		} else {
			dayCounts = 28;
		}
		return dayCounts;

	}

	/**
	 * 判断是否是闰年
	 */
	public boolean isLeapYeay(int year) {
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	/**
	 * 格式化日期
	 */
	public String dateFormat(Date date) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(date);
	}

	/**
	 * 格式化日期
	 */
	public String dateFormat(int year, int month, int day) {
		String monthStr;
		String dayStr;
		// Month and day are zero-padded to two digits, so (2015, 3, 7) gives "2015-03-07", the
		// same text form that dateFormat(Date) and stringToDate use.
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = "" + month;
		}
		if (day < 10) {
			dayStr = "0" + day;
		} else {
			dayStr = day + "";
		}
		return year + "-" + monthStr + "-" + dayStr;
	}

	/**
	 * 计算两个date相差的天数
	 */
	public long differDays(Date date1, Date date2) {
		// Each time is truncated to whole days since the epoch before subtracting, so the result
		// counts UTC day boundaries rather than elapsed 24-hour spans, and it is negative when
		// date2 is earlier.
		return (date2.getTime() / MILLISECOND_TO_DAY
				- date1.getTime() / MILLISECOND_TO_DAY);
	}

	/**
	 * 字符串转换为date类型
	 */
	public Date stringToDate(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// On text that does not match the pattern, the exception is printed and null is
			// returned.
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public Map<String, String> calculatePregnancyTime(String beginTime,
			String endTime) {
		Map<String, String> map = new HashMap<String, String>();
		Date begin = stringToDate(beginTime);
		Date end = stringToDate(endTime);
		// Moves each date back 279 days (280 - 1) on the calendar, e.g. 2015-03-21 becomes
		// 2014-06-15.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(begin);
		calendar.add(Calendar.DAY_OF_MONTH, -280 + 1);
		Date beginDate = calendar.getTime();
		calendar.setTime(end);
		calendar.add(Calendar.DAY_OF_MONTH, -280 + 1);
		Date endDate = calendar.getTime();
		String beginFormat = dateFormat(beginDate);
		String endFormat = dateFormat(endDate);
		String[] begins = beginFormat.split("-");
		String[] ends = endFormat.split("-");
		int beginYear = Integer.parseInt(begins[0]);
		int endYear = Integer.parseInt(ends[0]);
		// Both years move forward by the same count until the start year passes the stored year,
		// while the month and day text is kept. For example, with mYear 2024 a shifted start of
		// 2014-06-15 becomes 2025-06-15, and an end in 2014 also moves to 2025.
		while (beginYear <= mYear) {
			beginYear++;
			endYear++;
		}
		String startStr = beginYear + "-" + begins[1] + "-" + begins[2];
		String endStr = endYear + "-" + ends[1] + "-" + ends[2];
		Log.i("time", "startStr>>>>" + startStr + ">>>>>endStr>>>>>" + endStr);
		map.put(START_TIME, startStr);
		map.put(END_TIME, endStr);
		return map;
	}
}
