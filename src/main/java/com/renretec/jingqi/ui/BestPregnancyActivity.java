/*
 * Shows a date range and a paged month calendar limited to that range. The range comes from one of
 * two sources. With a Constellation extra, its "month.day-month.day" time text becomes two
 * zero-padded dates in the calendar manager's year, and calculatePregnancyTime turns them into the
 * range. Without that extra, the start_time and end_time entries of the baby-plan map are used.
 * onCreate must fill startDate and endDate before setupViews, which parses them to set the
 * calendar view's first page and its bounds. The previous and next buttons page the view and
 * rebuild the title from the view's own year and month.
 */
package com.renretec.jingqi.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.model.Constellation;
import com.renretec.jingqi.ui.view.PregnancyCalendarView;
import com.garderel.guanjia.R;

import java.util.HashMap;
import java.util.Map;

public class BestPregnancyActivity extends BaseHeaderActivity {
	private static final String TAG = "BestPregnancyActivity";
	private static final boolean LOG = true;
	/**
	 * Takes the year and a 1-based month.
	 */
	private static final String FORMAT_TITLE = "%1$d年%2$d月";
	private TextView mTxtBestName;
	private TextView mTxtBestTime;

	private Constellation mConstellation;
	private HashMap<String, String> mBabyPlan;
	private String mBabySex;
	private CalendarManager mCalendarManager;
	private Map<String, String> pregnancyTimes;
	private BestPregnancyActivity mContext;
	private Resources mRes;
	private ImageButton mPreviousDate;
	private ImageButton mNextDate;
	private TextView mTitleDate;
	private PregnancyCalendarView mCalendarView;
	private int mCurrentYear;
	private int mCurrentMonth;
	private int mCurrentDay;
	private int mMinYear;
	private int mMinMonth;
	private int mMinDay;
	private int mMaxYear;
	private int mMaxMonth;
	private int mMaxDay;
	/**
	 * Both are read by setupViews as three integers split on "-", in year, month, day order.
	 */
	private String endDate;
	private String startDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_best_pregnancy);
		mTxtBestName = (TextView) findViewById(R.id.txt_best_pregnancy_name);
		mTxtBestTime = (TextView) findViewById(R.id.txt_best_pregnancy_time);
		mPreviousDate = (ImageButton) findViewById(R.id.previous_date);
		mNextDate = (ImageButton) findViewById(R.id.next_date);
		mTitleDate = (TextView) findViewById(R.id.title_date);
		mCalendarView = (PregnancyCalendarView) findViewById(R.id.calendar_view);
		mContext = this;
		mRes = getResources();
		mConstellation = (Constellation) getIntent().getExtras().get("constellation_entity");
		// When no constellation extra is passed, this map must hold start_time and end_time.
		mBabyPlan = (HashMap<String, String>) getIntent().getExtras().get("baby_plan_entity");
		mBabySex = (String) getIntent().getExtras().get("baby_sex");
		mCalendarManager = CalendarManager.getInstance(mContext);
		if(mConstellation != null){
			// For "3.21-4.19", cons is {"3.21", "4.19"}, and each part splits on '.' into month
			// and day. Values below 10 get a leading zero, so month 3 becomes "03".
			String[] cons = mConstellation.mTime.split("-");
			String minMonth;
			if (Integer.parseInt(cons[0].split("\\.")[0]) < 10) {
				minMonth = "0" + cons[0].split("\\.")[0];
			} else {
				minMonth = cons[0].split("\\.")[0];
			}
			String minDay;
			if (Integer.parseInt(cons[0].split("\\.")[1]) < 10) {
				minDay = "0" + cons[0].split("\\.")[1];
			} else {
				minDay = cons[0].split("\\.")[1];
			}
			String maxMonth;
			if (Integer.parseInt(cons[1].split("\\.")[0]) < 10) {
				maxMonth = "0" + cons[1].split("\\.")[0];
			} else {
				maxMonth = cons[1].split("\\.")[0];
			}
			String maxDay;
			if (Integer.parseInt(cons[1].split("\\.")[1]) < 10) {
				maxDay = "0" + cons[1].split("\\.")[1];
			} else {
				maxDay = cons[1].split("\\.")[1];
			}
			// The start date always uses the manager's current year.
			String beginTime = mCalendarManager.getYear() + "-" + minMonth + "-" + minDay;
			String endTime;
			// A range that crosses New Year needs the end in the next year. For "12.22-1.19",
			// start month 12 is greater than end month 1, so the end date gets year + 1 while the
			// start keeps the current year.
			if (Integer.parseInt(cons[0].split("\\.")[0]) > Integer.parseInt(cons[1].split("\\.")[0])) {
				endTime = (mCalendarManager.getYear() + 1) + "-" + maxMonth + "-" + maxDay;
			} else {
				endTime = mCalendarManager.getYear() + "-" + maxMonth + "-" + maxDay;
			}
			// The returned map's start_time and end_time become the range that is shown and that
			// bounds the calendar.
			pregnancyTimes = mCalendarManager.calculatePregnancyTime(beginTime, endTime);
			startDate = pregnancyTimes.get("start_time");
			endDate = pregnancyTimes.get("end_time");
		}else{
			startDate = mBabyPlan.get("start_time");
			endDate = mBabyPlan.get("end_time");
		}
		
		mCurrentYear = mCalendarManager.getYear();
		mCurrentMonth = mCalendarManager.getMonth();
		mCurrentDay = mCalendarManager.getDay();
		Log.i("month", ">>>>>" + mCurrentMonth);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(mRes.getString(R.string.best_pregrancy_time));
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (mConstellation != null) {
			mTxtBestName.setText(mConstellation.mName + "宝宝" + mRes.getString(R.string.best_pregrancy_time));
			// The flag tells the view which source the range came from: false for a constellation,
			// true for a baby plan.
			mCalendarView.setBabyPlan(false);
		} else {
			mTxtBestName.setText(mBabySex + "宝宝" + mRes.getString(R.string.best_pregrancy_time));
			mCalendarView.setBabyPlan(true);
		}
		
		mTxtBestTime.setText(startDate + " —— " + endDate);
		mMinYear = Integer.parseInt(startDate.split("-")[0]);
		mMinMonth = Integer.parseInt(startDate.split("-")[1]);
		mMinDay = Integer.parseInt(startDate.split("-")[2]);
		mMaxYear = Integer.parseInt(endDate.split("-")[0]);
		mMaxMonth = Integer.parseInt(endDate.split("-")[1]);
		mMaxDay = Integer.parseInt(endDate.split("-")[2]);
		mCalendarView.setYear(mMinYear);
		// The view's month is zero-based, so a start month of 3 is set as 2. The min and max
		// months below are passed 1-based, as parsed.
		mCalendarView.setMonth(mMinMonth - 1);
		mCalendarView.setDay(mMinDay);
		mCalendarView.setMinYear(mMinYear);
		mCalendarView.setMinMonth(mMinMonth);
		mCalendarView.setMinDay(mMinDay);
		mCalendarView.setMaxYear(mMaxYear);
		mCalendarView.setMaxMonth(mMaxMonth);
		mCalendarView.setMaxDay(mMaxDay);
		// Called only after the start date and both bounds have been set on the view.
		mCalendarView.initCalendaView();
		setCalendarTitle();
		mPreviousDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousMonth();
			}
		});
		mNextDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});

	}

	private void setCalendarTitle() {
		// The view's month is zero-based, so month 0 is shown as "1月".
		mTitleDate.setText(String.format(FORMAT_TITLE, mCalendarView.getYear(), mCalendarView.getMonth() + 1));
	}

	private void previousMonth() {
		mCalendarView.previousMonth();
		setCalendarTitle();
	}

	private void nextMonth() {
		mCalendarView.nextMonth();
		setCalendarTitle();
	}
}
