/*
 * Finds, for a given age and wanted sex, the first month from the current one, wrapping into the
 * next year, whose lookup-table entry matches. It then searches that month for days
 * MenstrualHelper flags as fertile or ovulation. The earliest run of such days found there, or in
 * a later matching month if the first has none, is extended forward to its last flagged day. Its
 * first and last dates are returned, formatted by CalendarManager, under START_TIME and END_TIME.
 * A single shared instance holds year, month, startDate, endDate and date, and each call rewrites
 * them.
 */
package com.renretec.jingqi.util;

import android.content.Context;
import android.util.Log;

import com.renretec.jingqi.achartengine.CalendarManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PeriodHelper{	
	
	private final static String TAG="PeriodHelper";
	private final static boolean LOG=true;
	
	/**
	 * Created by the first getInstance call; later calls return it whatever context they pass.
	 */
	private static PeriodHelper instance;
	
	private Context mContext;
	private MenstrualHelper mHelper;
	
	private Date mCurDate;
	private CalendarManager cm;
	
	private final int MILLISECOND_TO_DAY = 24*60*60*1000;
	
	public static final String START_TIME="start_time";
	public static final String END_TIME="end_time";
	
	//根据年龄和月份对应性别的数据表，每行第一列为年龄
	private String[][] table=new String[][]{
    		{"18","女","男","女","男","男","男","男","男","男","男","男","男"},
    		{"19","男","女","男","女","女","男","男","男","男","男","女","女"},
    		{"20","女","男","女","男","男","男","男","男","男","女","男","男"},
    		{"21","男","女","女","女","女","女","女","女","女","女","女","女"},
    		{"22","女","男","男","女","男","女","女","男","女","女","女","女"},
    		{"23","男","男","女","男","男","女","男","女","男","男","男","女"},
    		{"24","男","女","男","男","女","男","男","女","女","女","女","女"},
    		{"25","女","男","男","女","女","男","女","男","男","男","男","男"},
    		{"26","男","女","男","女","女","男","女","男","女","女","女","女"},
    		{"27","女","男","女","男","女","女","男","男","男","男","女","男"},
    		{"28","男","女","男","女","女","女","男","男","男","男","女","女"},
    		{"29","女","男","女","女","男","男","男","男","男","女","女","女"},
    		{"30","男","女","女","女","女","女","女","女","女","女","男","男"},
    		{"31","男","女","男","女","女","女","女","女","女","女","女","男"},
    		{"32","男","女","男","女","女","女","女","女","女","女","女","男"},
    		{"33","女","男","女","男","女","女","女","男","女","女","女","男"},
    		{"34","男","女","男","女","女","女","女","女","女","女","男","男"},
    		{"35","男","男","女","男","女","女","女","男","女","女","男","男"},
    		{"36","女","男","男","女","男","女","女","女","男","男","男","男"},
    		{"37","男","女","男","男","女","男","女","男","女","男","女","男"},
    		{"38","女","男","女","男","男","女","男","女","男","女","男","女"},
    		{"39","男","女","男","男","男","女","女","男","女","男","女","女"},
    		{"40","女","男","女","男","女","男","男","女","男","女","男","女"},
    		{"41","男","女","男","女","男","女","男","男","女","男","女","男"},
    		{"42","女","男","女","男","女","男","女","男","男","女","男","女"},
    		{"43","男","女","男","女","男","女","男","女","男","男","男","男"},
    		{"44","男","男","女","男","男","男","女","男","女","男","女","女"},
    		{"45","女","男","男","女","女","女","男","女","男","女","男","男"},			
	};
	private int year;
	private int month=0;
	private Date startDate;
	private Date endDate;
	private Date date;
	
	public PeriodHelper(Context context){
				 mContext = context;
		         mCurDate=new Date();
		         cm = CalendarManager.getInstance(mContext);
		         mHelper = new MenstrualHelper(context); 
	}
	
	public static PeriodHelper getInstance(Context context){
		synchronized (PeriodHelper.class) {
		  if(instance==null){
			  instance=new PeriodHelper(context);
		   }
		  return instance;
		}
	}
	
	public HashMap<String, String> calculatePeroidOfDangerous(int age,String sex){
		HashMap<String, String> result=new HashMap<String, String>();
		//先找出与性别对应的月份，再在该月份中查找易孕期和排卵日的时间范围
		month=0;
		startDate=null;
		year=cm.getYear();
		// Months here are 1-based (calendar.set uses month-1), and 0 means no match; the current
		// month itself is included.
		for (int i = cm.getMonth(); i <=12; i++) {
			if(sex.equals(getSex(age, i))){
				month=i;
				break;
			}
		}
		// No matching month remains this year, so the first matching month of the next year is
		// used.
		if(month==0){
			for (int i = 1; i <= 12; i++) {
				if(sex.equals(getSex(age, i))){
					year++;
					month=i;
					break;
				}
			}
		}
	
		int seriesCount=0;
		int lastNum=-1;
		Calendar calendar=Calendar.getInstance();
		// The matched month is scanned from its last day backwards; the current month only down
		// to today. The run found last, the earliest, is kept.
		int firstDay=(year==cm.getYear()&&month==cm.getMonth())?cm.getDay():1;
		{
			int days=cm.getDayCountsByYearAndMonth(year, month);
			for (int k = days; k >= firstDay; k--) {
				calendar.set(year, month-1, k,0,0,0);
				int type=mHelper.getMenstrualFlag(calendar.getTime());
				// Bit 0x02 is a fertile day and 0x04 an ovulation day in getMenstrualFlag's flags.
				if((type&2)!=0||(type&4)!=0){
					// date keeps the last day of a run; seriesCount counts the days directly
					// before it that also match. A match further back starts a new run.
					if(lastNum-k==1){
						seriesCount++;
						lastNum=k;
						Log.i(TAG, seriesCount+">>>>>format>>"+cm.dateFormat(calendar.getTime()));
					}else{
						seriesCount=1;
						lastNum=k;
						date=calendar.getTime();
							Log.i(TAG, seriesCount+">>>>>format>>"+cm.dateFormat(calendar.getTime()));
					}
				}
			}
		}
		// Nothing flagged in the matched month (or in its days from today on), so the search moves
		// to the next matching month this year, or else the first in the next year.
		if(seriesCount==0){
			//先查找当前月份之后的月份中含有危险期的
			int laterMonth=0;
			if(month<12){
				for (int i = month+1; i <= 12; i++) {
					if(sex.equals(getSex(age, i))){
						laterMonth=i;
						break;
					}
				}
			}
			//如果没有就查找下一年的月份
			if(laterMonth==0){
				year++;
				for (int i = 1; i <= 12; i++) {
					if(sex.equals(getSex(age, i))){
						month=i;
						break;
					}
				}
			}else{
				month=laterMonth;
			}
			
			int days=cm.getDayCountsByYearAndMonth(year, month);
			
			// This month is scanned in full, from its last day down to the 1st.
			for (int k = days; k >= 1; k--) {
				calendar.set(year, month-1, k,0,0,0);
				int type=mHelper.getMenstrualFlag(calendar.getTime());
				if((type&2)!=0||(type&4)!=0){
					if(lastNum-k==1){
						seriesCount++;
						lastNum=k;
						Log.i(TAG, seriesCount+">>>>>format>>"+cm.dateFormat(calendar.getTime()));
					}else{
						seriesCount=1;
						lastNum=k;
						date=calendar.getTime();
						Log.i(TAG, seriesCount+">>>>>format>>"+cm.dateFormat(calendar.getTime()));
					}
				}
			}
		}
		
		// Start from date and run length: count - 1 days before date, e.g. 5 days ending on the
		// 20th gives the 16th. Days are stepped on the calendar, at local midnight.
		if(seriesCount==1){
			startDate=new Date(date.getTime());
		}else if(seriesCount==2){
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, 1-seriesCount);
			  startDate=calendar.getTime();
		}else if(seriesCount>2){
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, 1-seriesCount);
			  startDate=calendar.getTime();
		}
		boolean isContine = true;
        if(startDate!=null){
        	calendar.setTime(startDate);
        	 //向后找
			while (isContine) {
				// Walks forward until the first day with neither flag, then steps back one, so the
				// end may fall in the following month.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int type=mHelper.getMenstrualFlag(calendar.getTime());
				if((type&2)==0&&(type&4)==0){
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					break;
				}
			}
			
			endDate=calendar.getTime();	
			Log.i(TAG, ">>>>>start>>>"+cm.dateFormat(startDate));
			Log.i(TAG, ">>>>>end>>>"+cm.dateFormat(endDate));
			Log.i(TAG, seriesCount+">>>>>end>>>"+cm.dateFormat(date));
			result.put(START_TIME, cm.dateFormat(startDate));
			result.put(END_TIME, cm.dateFormat(endDate));
		}
		// Empty when no fertile or ovulation run was found.
		return result;
		
	}
	
	public void getMonth(){
		
	}

	/**
	 * 根据岁数和月份查询对应的性别
	 * @param age 年龄
	 * @param month 月份
	 * @return 对应的性别
	 */
	public String getSex(int age,int month){
		// Rows start at age 18 and column 0 holds the age, so months 1 to 12 index their columns
		// directly; age must be 18 to 45 and month 1 to 12, or the array access throws.
		return table[age-18][month];
	}
}
