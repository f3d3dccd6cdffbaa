/*
 * Collects the first cycle settings: the start and end dates of the last period, period length in
 * days, cycle length and a constellation choice. The two date fields open a DatePickerDialog, and
 * mPickingEndTime tells the shared onDateSet callback which field to fill. Picking a start date
 * pre-fills the end date from the day count. Either pick recomputes the day count from the two
 * dates. save checks every input in turn, stops at the first failure with a toast, and then stores
 * an Info plus begin and end Records through DatabaseHelper.
 */
package com.renretec.jingqi.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.model.Xingzuo;
import com.renretec.jingqi.ui.adapter.XingzuoAdapter;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.NumberUtil;
import com.renretec.jingqi.util.StringUtil;
import com.garderel.guanjia.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SetInfoActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		TextView.OnEditorActionListener, View.OnClickListener, View.OnTouchListener {
	private EditText mPeriodEdit;
	private EditText mDayEdit;
	private EditText startTime;
	private EditText endTime;

	private Button save;
	private XingzuoAdapter mXingzuoAdapter;
	private GridView mXingzuoGridView;
	private boolean mStartMainActivity;
	private DatabaseHelper mDatabaseHelper;
	private Info mInfo;
	/**
	 * Chooses which field onDateSet writes. clickOrTouchStartTime and clickOrTouchEndTime set it
	 * while the dialog is open, before the user can pick a date.
	 */
	boolean mPickingEndTime = true;
	private Calendar cal;

	/**
	 * Placeholder picker date. createDateDialog overwrites all three fields before any dialog is
	 * built.
	 */
	private int mYear = 2012;
	private int mMonth = 0;
	private int mDay = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_info);
		mStartMainActivity = getIntent().getBooleanExtra(
				"extra_complete_start_mainactivity", false);
		mDatabaseHelper = new DatabaseHelper(this);
		setupViews();
		setupData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mPeriodEdit = (EditText) findViewById(R.id.cycle);
		mPeriodEdit.setOnEditorActionListener(this);
		mDayEdit = (EditText) findViewById(R.id.menstruation_days);
		mDayEdit.setOnEditorActionListener(this);
		startTime = (EditText) findViewById(R.id.startTime);
		// TYPE_NULL stops text entry, so these fields change only through the date picker that
		// opens on touch.
		startTime.setInputType(InputType.TYPE_NULL);
		startTime.setOnTouchListener(this);
		endTime = (EditText) findViewById(R.id.endTime);
		endTime.setInputType(InputType.TYPE_NULL);
		endTime.setOnTouchListener(this);
		mXingzuoGridView = (GridView) findViewById(R.id.xingzuo_gridview);
		mXingzuoAdapter = new XingzuoAdapter(this, XingzuoAdapter.TYPE_SET_INFO);
		mXingzuoGridView.setAdapter(mXingzuoAdapter);
		// A tap only stores the constellation id in the adapter. save later rejects an id of zero
		// or less.
		mXingzuoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XingzuoAdapter adapter = (XingzuoAdapter) parent.getAdapter();
				Xingzuo xingzuo = adapter.getItem(position);
				adapter.setCheckedId(xingzuo.mId);
				adapter.notifyDataSetChanged();
			}
		});
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	protected void setupData() {
		mInfo = mDatabaseHelper.getInfo();
		// With no stored Info nothing is pre-checked, and save builds a new Info.
		if (mInfo != null) {
			mXingzuoAdapter.setCheckedId(mInfo.mConstellation);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		String mm = null;
		// monthOfYear is zero-based, so it is shifted and zero-padded. For example 2 becomes
		// mMonth 3 and "03", while 10 becomes "11".
		if (monthOfYear < 9) {
			mm = "0" + (mMonth = monthOfYear + 1);
		} else {
			mm = String.valueOf(mMonth = monthOfYear + 1);
		}
		String dd = null;
		if (dayOfMonth <= 9) {
			dd = "0" + (mDay = dayOfMonth);
		} else {
			dd = String.valueOf(mDay = dayOfMonth);
		}
		mDay = dayOfMonth;
		// false means the start field was being picked.
		if (!mPickingEndTime) {
			startTime.setText(new StringBuilder()
					.append(String.valueOf(mYear)).append("-").append(mm)
					.append("-").append(dd));
			// preset the end date from the entered menstruation days (default 5)
			int dayNum = NumberUtil.toInt(mDayEdit.getText().toString(), 5) - 1;
			// Day count minus one, with at least one. A count of 5 from the 1st gives an end date
			// on the 5th. A count of 1 or less still puts the end one day later, so start and end
			// never share a day.
			dayNum = Math.max(1, dayNum);
			Calendar calendar = Calendar.getInstance();
			// Calendar is lenient by default, so a day past the month's end rolls over. For
			// example Jan 30 plus 4 gives Feb 3.
			calendar.set(mYear, Integer.parseInt(mm) - 1, Integer.parseInt(dd) + dayNum);
			endTime.setText(DateUtil.format(calendar.getTime(), "yyyy-MM-dd"));
			setDay();
		} else {
			endTime.setText(new StringBuilder()
					.append(String.valueOf(mYear)).append("-").append(mm)
					.append("-").append(dd));
			setDay();
		}
	}

	/**
	 * Sets the period-days field to the inclusive number of days between the two date fields. It
	 * does nothing until both are filled, and only logs parse failures.
	 */
	private void setDay() {
		try {
			String startTimeValue = startTime.getText().toString();
			String endTimeValue = endTime.getText().toString();

			if (StringUtil.isEmpty(startTimeValue)
					|| StringUtil.isEmpty(endTimeValue)) {
				return;
			}
			Date d1 = DateUtil.parseDate(startTimeValue, new String[] { "yyyy-MM-dd" });
			Date d2 = DateUtil.parseDate(endTimeValue, new String[] { "yyyy-MM-dd" });
			// Whole days between the two midnights. For example 2012-03-01 to 2012-03-05 gives 4,
			// which is shown as 5.
			long diff = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
			mDayEdit.setText("" + (diff + 1));
		} catch (Exception e) {
			GlobalUtil.logE(this, e.toString(), e);
		}
	}

	/**
	 * Opens the picker on the field's current "yyyy-MM-dd" value, or on today if the field is
	 * empty. The month is converted back to zero-based, so "2012-03-05" opens at month index 2.
	 */
	public DatePickerDialog createDateDialog(String date) {
		if (StringUtil.isEmpty(date)) {
			cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
		} else {
			String[] ss = date.split("-");
			mYear = Integer.parseInt(ss[0]);
			mMonth = Integer.parseInt(ss[1]) - 1;
			mDay = Integer.parseInt(ss[2]);
		}
		return new DatePickerDialog(this, this, mYear, mMonth, mDay);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. Only a confirmed exit returns RESULT_CANCELED and
		// closes the screen.
		Helpers.showDialogExit(getActivity(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
	}

	/**
	 * Each check shows its own toast and returns before anything is written. The order is: start
	 * date present, parseable and not in the future, then the end date not before the start and
	 * not on the same day, then the day count, the cycle length and the constellation.
	 */
	private void save() {
		String startTimeValue = startTime.getText().toString();
		String endTimeValue = endTime.getText().toString();
		String dayValue = mDayEdit.getText().toString();
		String periodValue = mPeriodEdit.getText().toString();
		if (StringUtil.isEmpty(startTimeValue)) {
			GlobalUtil.shortToast(this, "为了给您提供更准确的服务，请至少输入月经开始时间");
			return;
		}
		Date startTime = null;
		try {
			startTime = DateUtil.parseDate(startTimeValue, new String[] { "yyyy-MM-dd" });
		} catch (ParseException ex) {
		}
		// A start date that fails to parse leaves startTime null, and it is rejected here together
		// with any future date.
		if (startTime == null || startTime.getTime() > System.currentTimeMillis()) {
			GlobalUtil.shortToast(this, "请您输入正确的经期开始时间");
			return;
		}
		Date endTime = null;
		try {
			endTime = DateUtil.parseDate(endTimeValue, new String[] { "yyyy-MM-dd" });
		} catch (ParseException ex) {
		}

		if (startTime.getTime() > endTime.getTime()) {
			GlobalUtil.shortToast(this, "结束时间不能早于开始时间");
			return;
		}

		if (DateUtil.isSameDay(startTime, endTime)) {
			GlobalUtil.shortToast(this, "开始时间和结束时间不能在同一天");
			return;
		}

		if (StringUtil.isEmptyOrWhitespace(dayValue)) {
			GlobalUtil.shortToast(this, "请输入行经天数");
			return;
		}
		int day = NumberUtil.toInt(dayValue);
		// Period length must be from 2 to 60 days.
		if (day > 60 || day < 2) {
			GlobalUtil.shortToast(this, "请输入正确的行经天数");
			return;
		}
		if (StringUtil.isEmptyOrWhitespace(periodValue)) {
			GlobalUtil.shortToast(this, "请输入月经周期天数");
			return;
		}

		int period = NumberUtil.toInt(periodValue);
		if (period < 15 || period > 70) {
			GlobalUtil.shortToast(this, "请输入正确周期天数");
			return;
		}
		if (period < day) {
			GlobalUtil.shortToast(this, "周期天数不能少于经期天数的哦！！");
			return;
		}

		if (mXingzuoAdapter.getCheckedId() <= 0) {
			GlobalUtil.shortToast(this, "请选择星座！！");
			return;
		}

		if (mInfo == null) {
			mInfo = new Info();
		}
		mInfo.mPeriod = period;
		mInfo.mDay = day;
		mInfo.mConstellation = mXingzuoAdapter.getCheckedId();

		DatabaseHelper db = new DatabaseHelper(this);
		// The begin and end Records are written only if the Info save succeeds. Their return
		// values are not checked.
		if (db.saveToInfo(mInfo)) {
			Record beginRecord = new Record();
			beginRecord.mIsBegin = true;
			beginRecord.mDate = startTime;
			db.saveToRecord(beginRecord);

			Record endRecord = new Record();
			endRecord.mIsEnd = true;
			endRecord.mDate = endTime;
			db.saveToRecord(endRecord);

			// A positive mId makes this Info the application's current one; otherwise the
			// application's Info is removed.
			if (mInfo.mId > 0) {
				getLehoApplication().setInfo(mInfo);
			} else {
				getLehoApplication().removeInfo();
			}
			if (mStartMainActivity) {
				GlobalUtil.startActivity(this, MainActivity.class);
			}
			setResult(RESULT_OK);
			finish();
		} else {
			GlobalUtil.shortToast(this, R.string.info_toast_set_info_failure);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The editor action on the cycle field moves focus to the period-days field. On that field
		// it hides the keyboard and submits, so pressing the action key there works like the save
		// button.
		switch (v.getId()) {
		case R.id.cycle:
			mDayEdit.requestFocus();
			break;
		case R.id.menstruation_days:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			mDayEdit.clearFocus();
			save();
			break;
		}
		// Returns true for every field, so the default editor action is consumed.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startTime:
			clickOrTouchStartTime();
			break;
		case R.id.endTime:
			clickOrTouchEndTime();
			break;
		case R.id.save:
			save();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens a dialog, so one tap opens one picker instead of one per touch
		// event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.startTime:
				clickOrTouchStartTime();
				break;
			case R.id.endTime:
				clickOrTouchEndTime();
				break;
			}
		}
		// Returning false lets the touch go on to the view's normal handling.
		return false;
	}

	private void clickOrTouchStartTime() {
		createDateDialog(startTime.getText().toString()).show();
		mPickingEndTime = false;
	}

	private void clickOrTouchEndTime() {
		createDateDialog(endTime.getText().toString()).show();
		mPickingEndTime = true;
	}
}
