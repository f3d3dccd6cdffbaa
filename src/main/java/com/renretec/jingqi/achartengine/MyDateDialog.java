/*
 * Shows an alert dialog for choosing a year and a month, with text fields and plus and minus
 * buttons that step each value. The buttons wrap within 2000 to 2050 and 1 to 12 and write the new
 * value back to the field through setYear or setMonth. OK reads both fields, refuses out-of-range
 * values with a toast, and otherwise passes them to the listener set by setOnSelectTimeListener
 * and cancels the dialog. The context must be an Activity for the toast cast.
 */
package com.renretec.jingqi.achartengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.NumberUtil;
import com.garderel.guanjia.R;

public class MyDateDialog implements View.OnClickListener {
	private static final  boolean LOG = true;
	private static final  String TAG = "MyDateDialog";
	private static final int MIN_YEAR = 2000;
	private static final int MAX_YEAR = 2050;
	private static final int MAX_MONTH = 12;
	private static final int MIN_MONTH = 1;
	private AlertDialog.Builder mBuilder;
	private View mView;
	private EditText mEditYear;
	private EditText mEditMonth;
	private LinearLayout mAddYear;
	private LinearLayout mDelYear;
	private LinearLayout mAddMonth;
	private LinearLayout mDelMonth;
	private int mYear;
	private int mMonth;
	private Context mContext;
	private OnSelectTimeListener onSelectTimeListener;

	public MyDateDialog(Context context) {
		this.mContext = context;
		init();
	}

	/**
	 * Called by the constructor; calling it again inflates a new layout and makes a new builder,
	 * dropping the old ones.
	 */
	public  void init() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_date,
				null);
		mEditYear = (EditText) mView.findViewById(R.id.edit_year_data);
		mEditMonth = (EditText) mView.findViewById(R.id.edit_month_data);
		mAddYear = (LinearLayout) mView.findViewById(R.id.add_year);
		mDelYear = (LinearLayout) mView.findViewById(R.id.delete_year);
		mAddMonth = (LinearLayout) mView.findViewById(R.id.add_month);
		mDelMonth = (LinearLayout) mView.findViewById(R.id.delete_month);
		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setPositiveButton(mContext.getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty or non-numeric text gives 0, which the range checks below refuse.
						mYear = NumberUtil.toInt(mEditYear.getText().toString());
						mMonth = NumberUtil.toInt(mEditMonth.getText()
								.toString());

						// Example: a typed year of 1999 or 2051 shows the year toast, and the
						// listener is not called.
						if (mYear > MAX_YEAR || mYear < MIN_YEAR) {
							GlobalUtil.shortToast((Activity) mContext,
									mContext.getString(R.string.year_limit));
							return;
						}
						if (mMonth > MAX_MONTH || mMonth < MIN_MONTH) {
							GlobalUtil.shortToast((Activity) mContext,
									mContext.getString(R.string.month_limit));
							return;
						}
					// The listener must be set before the user presses OK with valid values.
					onSelectTimeListener.onResponse(mYear,mMonth);
						dialog.cancel();
					}
				});
		mBuilder.setNegativeButton(mContext.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mAddYear.setOnClickListener(this);
		mDelYear.setOnClickListener(this);
		mAddMonth.setOnClickListener(this);
		mDelMonth.setOnClickListener(this);
	}

	/**
	 * Steps from mYear and mMonth, which hold the last value set through setYear, setMonth or OK,
	 * not text typed since then. For example, after setYear(2015) and typing 2020, plus shows
	 * 2016.
	 */
	public  void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_year:
			// At a limit the value wraps: plus from 2050 gives 2000, and minus from month 1 gives
			// 12 further down.
			if (mYear < MAX_YEAR)
				mYear++;
			else
				mYear = MIN_YEAR;
			setYear(mYear);
			break;
		case R.id.delete_year:
			if (mYear > MIN_YEAR)
				mYear--;
			else
				mYear = MAX_YEAR;
			setYear(mYear);
			break;
		case R.id.add_month:
			if (mMonth < MAX_MONTH)
				mMonth++;
			else
				mMonth = MIN_MONTH;
			setMonth(mMonth);
			break;
		case R.id.delete_month:
			if (mMonth > MIN_MONTH)
				mMonth--;
			else
				mMonth = MAX_MONTH;
			setMonth(mMonth);
			break;
		}
	}

	public  void setTitle(String strTitle) {
		mBuilder.setTitle(strTitle);
	}

	public  void setIcon(int icon) {
		mBuilder.setIcon(icon);
	}

	public  void setView(View view) {
		mBuilder.setView(view);
	}

	/**
	 * Applies the title and the inflated view to the builder, then creates and shows a new dialog
	 * on each call.
	 */
	public  void show() {
		setTitle(getTitle());
		setView(mView);
		mBuilder.create().show();
	}

	/**
	 * Keeps the field and mYear in step, which onClick relies on for its next step.
	 */
	public  void setYear(int year) {
		mYear = year;
		mEditYear.setText(String.valueOf(mYear));
	}

	public  void setMonth(int month) {
		mMonth = month;
		mEditMonth.setText(String.valueOf(mMonth));
	}

	public String getTitle() {
		return mContext.getString(R.string.select_time);
	}
	public static interface OnSelectTimeListener{
		public void onResponse(int year,int month);
	}

	public void setOnSelectTimeListener(OnSelectTimeListener onSelectTimeListener) {
		this.onSelectTimeListener = onSelectTimeListener;
	}
}
