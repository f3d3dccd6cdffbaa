/*
 * Shows a month calendar and a details panel for one selected day. mYear, mMonth and mDay hold the
 * selected date, with a zero-based month as in Calendar, and start at today. A day click updates
 * them, and setCalendarInfo rebuilds the panel from three sources: a phase label from the cell's
 * or MenstrualHelper's flag, the record stored for that date in DatabaseHelper, and the yi/ji
 * lists from YiJiHelper. The add-record button opens AddRecordActivity for the selected date.
 * onActivityResult then refreshes the panel, or forces the set-info screen when a deletion leaves
 * no usable menstrual record. onResume asks the calendar view to reload its data.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.view.CalendarView;
import com.renretec.jingqi.ui.view.FollowLayout;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.StringUtil;
import com.renretec.jingqi.util.YiJiHelper;
import com.garderel.guanjia.R;

import java.util.Calendar;

public class CalendarActivity extends BaseActivity {
	private static final String FORMAT_TITLE = "%1$d年%2$d月";
	/**
	 * Request codes that onActivityResult uses to tell the record screen's result from the
	 * set-info screen's.
	 */
	private static final int REQUEST_CODE_RECORD = 1;
	private static final int REQUEST_CODE_SET_INFO = 2;

	private int mYear;
	private int mMonth;
	private int mDay;
	private CalendarView mCalendarView;
	private TextView mTitleTextView;
	private TextView mInfoTextView;
	private TextView mDetailBasicTextView;// 详情体征
	private View mDetailSymptomRootView;
	private FollowLayout mDetailSymptomContainerRootView;// 详情体征标签
	private TextView mDetailLoveTextView;// 详情同房情况
	private TextView mDetailCommentTextView;// 详情备注
	private TextView mDetailYiTextView;// 详情宜
	private TextView mDetailJiTextView;// 详情忌

	private ImageButton mAddRecordBtn;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;

	/**
	 * Midnight of today, compared with the selected date to decide whether records may be added.
	 */
	private Calendar mTodayCalendar;

	private DatabaseHelper mDatabaseHelper;
	/**
	 * Handles taps on the symptom tags built in setCalendarInfo. The tag holds the symptom type
	 * and picks the web page and its title; a view without a tag is ignored.
	 */
	private View.OnClickListener mOnSymptomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer type = (Integer)v.getTag();
			if (type != null) {
				Helpers.startWebActivity(v.getContext(),
						Helpers.getSymptomUrl(type),
						Helpers.getSymptomText(v.getContext().getResources(), type) + "怎么办？");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		mDatabaseHelper = new DatabaseHelper(this);
		mTodayCalendar = Calendar.getInstance();
		// Time fields are zeroed so that a selected date built at midnight compares equal to
		// today.
		mTodayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mTodayCalendar.set(Calendar.MINUTE, 0);
		mTodayCalendar.set(Calendar.SECOND, 0);
		mTodayCalendar.set(Calendar.MILLISECOND, 0);
		mYear = mTodayCalendar.get(Calendar.YEAR);
		mMonth = mTodayCalendar.get(Calendar.MONTH);
		mDay = mTodayCalendar.get(Calendar.DAY_OF_MONTH);
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the calendar's data on every return to this screen, for example after
		// AddRecordActivity saves a record.
		mCalendarView.notifyDataSetChanged();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mPreviousButton = (ImageButton)findViewById(R.id.previous_button);
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousMonth();
			}
		});
		mNextButton = (ImageButton)findViewById(R.id.next_button);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});

		mTitleTextView = (TextView)findViewById(R.id.title);
		mCalendarView = (CalendarView)findViewById(R.id.calendar_view);
		mCalendarView.setOnDayClickListener(new CalendarView.OnDayClickListener() {
			@Override
			public void onClick(CalendarView calendarView, CalendarView.Cell cell, int year, int month, int day) {
				mYear = year;
				mMonth = month;
				mDay = day;
				// Tapping a day of the previous or next month pages the view there. The panel is
				// then built with a null cell, so the flag comes from MenstrualHelper.
				if (!cell.mThisMonth) {
					if (cell.mPreviousMonth) {
						previousMonth();
					} else {
						nextMonth();
					}
					setCalendarInfo(null);
				} else {
					setCalendarInfo(cell);
				}
			}
		});
		// Keeps the title in step whenever the view changes its displayed month by itself.
		mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onChange(CalendarView calendarView) {
				setCalendarTitle();
			}
		});
		// Runs only after mTitleTextView and mCalendarView have been found, since it reads both.
		setCalendarTitle();

		mInfoTextView = (TextView)findViewById(R.id.info_txt);
		mDetailBasicTextView = (TextView)findViewById(R.id.detail_basic_txt);
		mDetailLoveTextView = (TextView)findViewById(R.id.detail_love_txt);
		mDetailCommentTextView = (TextView)findViewById(R.id.detail_comment_txt);
		mDetailYiTextView = (TextView)findViewById(R.id.detail_yi_txt);
		mDetailJiTextView = (TextView)findViewById(R.id.detail_ji_txt);
		mDetailSymptomRootView = findViewById(R.id.symptom_root);
		mDetailSymptomContainerRootView = (FollowLayout)findViewById(R.id.symptom_container_root);

		mAddRecordBtn = (ImageButton)findViewById(R.id.add_record_button);
		mAddRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarActivity.this, AddRecordActivity.class);
				intent.putExtra("extra_year", mYear);
				intent.putExtra("extra_month", mMonth);
				intent.putExtra("extra_day", mDay);
				startActivityForResult(intent, REQUEST_CODE_RECORD);
			}
		});

		// The first panel shows today. With no cell passed, its flag comes from MenstrualHelper.
		setCalendarInfo(null);
	}

	private void previousMonth() {
		mCalendarView.previousMonth();
		setCalendarTitle();
	}

	private void nextMonth() {
		mCalendarView.nextMonth();
		setCalendarTitle();
	}

	private void setCalendarTitle() {
		mTitleTextView.setText(String.format(FORMAT_TITLE, mCalendarView.getYear(), mCalendarView.getMonth() + 1));
	}

	private void setCalendarInfo(CalendarView.Cell cell) {
		// Builds midnight of the selected date, so the date lookups below match a whole day and
		// the comparison with mTodayCalendar works.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		int flag;
		if (cell != null) {
			flag = cell.mFlag;
		} else {
			flag = mCalendarView.getMenstrualHelper().getMenstrualFlag(cal.getTime());
		}
		mInfoTextView.setText(getInfoText(flag));

		// Records can be added for today and earlier days; for future days the button is hidden.
		if (cal.before(mTodayCalendar) || cal.equals(mTodayCalendar)) {
			mAddRecordBtn.setVisibility(View.VISIBLE);
		} else {
			mAddRecordBtn.setVisibility(View.GONE);
		}

		// Every detail view is hidden first, so nothing from the previously selected day remains.
		// Each view is shown again only if this date has data for it.
		mDetailBasicTextView.setVisibility(View.GONE);
		mDetailSymptomRootView.setVisibility(View.GONE);
		mDetailLoveTextView.setVisibility(View.GONE);
		mDetailCommentTextView.setVisibility(View.GONE);
		mDetailYiTextView.setVisibility(View.GONE);
		mDetailJiTextView.setVisibility(View.GONE);
		Record record = mDatabaseHelper.getRecord(cal.getTime());
		if (record != null) {
			String basicText = getDetailBasicText(record);
			if (StringUtil.isNotEmpty(basicText)) {
				mDetailBasicTextView.setText(basicText);
				mDetailBasicTextView.setVisibility(View.VISIBLE);
			}
			if (record.mSymptomList != null && record.mSymptomList.size() > 0) {
				// Old tags are cleared before rebuilding. Only symptoms with a non-zero level get
				// a tag, and the section is shown only if at least one tag was added.
				mDetailSymptomContainerRootView.removeAllViews();
				boolean show = false;
				for (Record.Symptom symptom : record.mSymptomList) {
					if (symptom.mLevel != 0) {
						TextView textView = new TextView(this);
						textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						textView.setText(Helpers.getSymptomText(getResources(), symptom.mType));
						textView.setGravity(Gravity.CENTER);
						textView.setBackgroundResource(R.drawable.btn_calendar_symptom);
						textView.setOnClickListener(mOnSymptomClickListener);
						textView.setTag(symptom.mType);
						mDetailSymptomContainerRootView.addView(textView);
						show = true;
					}
				}
				if (show) {
					mDetailSymptomRootView.setVisibility(View.VISIBLE);
				}
			}
			// A zero mLove means nothing was entered, so the line stays hidden.
			if (record.mLove > 0) {
				mDetailLoveTextView.setText(getDetailLoveText(record));
				mDetailLoveTextView.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isNotEmpty(record.mComment)) {
				mDetailCommentTextView.setText("备注：" + record.mComment);
				mDetailCommentTextView.setVisibility(View.VISIBLE);
			}
		}

		// The result holds the yi list at index 0 and the ji list at index 1. A null result leaves
		// both views hidden.
		String[][] yijiArray = YiJiHelper.getYiji(this, cal.getTime(), flag);
		if (yijiArray != null) {
			mDetailYiTextView.setText("宜：" + StringUtil.join(yijiArray[0], "、"));
			mDetailJiTextView.setText("忌：" + StringUtil.join(yijiArray[1], "、"));
			mDetailYiTextView.setVisibility(View.VISIBLE);
			mDetailJiTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When several bits are set, the first match wins: menstrual, then ovulation day, then
	 * ovulation period. Flag 6 (bits 4 and 2) gives the ovulation-day text, and flag 0 gives the
	 * safe-period text.
	 */
	private String getInfoText(int flag) {
		StringBuffer sb = new StringBuffer();
		sb.append(mMonth + 1).append("月").append(mDay).append("日");
		sb.append("：");
		// flag bits: 1 menstrual, 4 ovulation day, 2 ovulation period
		if ((flag & 1) != 0) {
			sb.append(getString(R.string.yuejingqi));
		} else if ((flag & 4) != 0) {
			sb.append(getString(R.string.pailuanri));
		} else if ((flag & 2) != 0) {
			sb.append(getString(R.string.pailuanqi));
		} else {
			sb.append(getString(R.string.anquanqi));
		}
		return sb.toString();
	}

	/**
	 * Segments are separated by two spaces. With no flags and no positive weight or temperature
	 * the result is empty, and the basic line stays hidden.
	 */
	private String getDetailBasicText(Record record) {
		StringBuffer sb = new StringBuffer();
		if (record.mIsBegin) {
			sb.append("经期开始").append("  ");
		}
		if (record.mIsEnd) {
			sb.append("经期结束").append("  ");
		}
		if (record.mWeight > 0) {
			sb.append(record.mWeight).append(getString(R.string.record_weight_unit)).append("  ");
		}
		if (record.mTemperature > 0) {
			sb.append(record.mTemperature).append(getString(R.string.record_temperature_unit));
		}
		return sb.toString();
	}

	/**
	 * Any mLove value other than TYPE_LOVE_NO and TYPE_LOVE_YAO falls through to the last text.
	 */
	private String getDetailLoveText(Record reocrd) {
		StringBuffer sb = new StringBuffer();
		sb.append("同房：");
		if (reocrd.mLove == Record.TYPE_LOVE_NO) {
			sb.append(getString(R.string.record_love_no));
		} else if (reocrd.mLove == Record.TYPE_LOVE_YAO) {
			sb.append(getString(R.string.record_love_yao));
		} else {
			sb.append(getString(R.string.record_love_tao));
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RECORD) {
			// RESULT_DELETE is a custom result from AddRecordActivity. If no usable menstrual record
			// is left, a dialog that cannot be cancelled sends the user to SetInfoActivity.
			if (resultCode == RESULT_DELETE && !mDatabaseHelper.hasAvailableMenstrualRecord()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.dialog_no_available_menstrual_record)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								GlobalUtil.startActivityForResult(CalendarActivity.this, SetInfoActivity.class, REQUEST_CODE_SET_INFO);
							}
						})
						.setCancelable(false)
						.show();
			}
			// Every result except a cancel refreshes the panel, including a delete that also shows
			// the dialog above.
			if (resultCode != RESULT_CANCELED) {
				setCalendarInfo(null);
			}
		} else if (requestCode == REQUEST_CODE_SET_INFO) {
			// Cancelling the forced set-info screen leaves the app, since the calendar has no
			// menstrual data to work from.
			if (resultCode == RESULT_CANCELED) {
				GlobalUtil.exitApp(getActivity());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
