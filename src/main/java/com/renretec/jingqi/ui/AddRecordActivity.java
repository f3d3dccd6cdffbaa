/*
 * Edits the record for one calendar day. onCreate takes the date from the intent extras,
 * setupViews wires the header and form, and setupData loads any stored Record from DatabaseHelper
 * into the widgets or starts a new one. Love type and symptoms are chosen in two child activities,
 * whose results come back through onActivityResult into mRecord. onSave checks the form, writes
 * mRecord and adjusts the end mark of the record returned by getDayAfterMenstrualRecord. onDelete
 * removes the record after a confirm dialog. setupViews must run before setupData, which writes
 * into the views it finds.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.NumberUtil;
import com.garderel.guanjia.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddRecordActivity extends BaseHeaderActivity {
	/**
	 * Extras naming the day to edit. The month follows Calendar numbering, where 0 is January,
	 * because it is passed straight to Calendar.set.
	 */
	public static final String EXTRA_YEAR = "extra_year";
	public static final String EXTRA_MONTH = "extra_month";
	public static final String EXTRA_DAY = "extra_day";

	private Calendar calendar;
	private DatabaseHelper mDbHelper;
	/**
	 * Record behind the form: null until setupData runs, then either the stored record for the day
	 * or a new Record.
	 */
	private Record mRecord;
	private TextView mLoveTextView;
	private TextView mSymptomTextView;
	private ToggleButton mStartMenstrualBtn;
	private ToggleButton mEndMenstrualBtn;
	private EditText mWeightEdit;
        private EditText mTemperatureEdit;
	private EditText mCommentEdit;
	
	private static final int REQUEST_CODE_LOVE = 1;
	private static final int REQUEST_CODE_SYMPTOM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_add);

		Intent intent = getIntent();
		// A missing extra reads as -1.
		int year = intent.getIntExtra(EXTRA_YEAR, -1);
		int month = intent.getIntExtra(EXTRA_MONTH, -1);
		int day = intent.getIntExtra(EXTRA_DAY, -1);
		calendar = Calendar.getInstance();
		// The date moves only when all three extras are present; otherwise today is edited.
		// Calendar.set(year, month, day) keeps the current time of day in the hour, minute and
		// second fields.
		if (year != -1 && month != -1 && day != -1) {
			calendar.set(year, month, day);
		}

		mDbHelper = new DatabaseHelper(this);
		setupViews();
		setupData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(DateUtil.format(calendar.getTime(), "yyyy-MM-dd"));
		getTitleLeftButton().setVisibility(View.VISIBLE);
		// On this screen the left header button saves instead of going back.
		getTitleLeftButton().setImageResource(R.drawable.btn_title_ok_selector);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSave();
			}
		});
		
		mLoveTextView = (TextView) findViewById(R.id.love_txt);
		mLoveTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AddRecordLoveActivity.class);
				// The current love type is passed so the picker can preselect it; the choice
				// returns through onActivityResult under REQUEST_CODE_LOVE.
				intent.putExtra(AddRecordLoveActivity.EXTRA_TYPE, mRecord.mLove);
				startActivityForResult(intent, REQUEST_CODE_LOVE);
			}
		});

		mSymptomTextView = (TextView) findViewById(R.id.symptom_txt);
		mSymptomTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AddRecordSymptomActivity.class);
				// Edited symptoms return only through onActivityResult under REQUEST_CODE_SYMPTOM,
				// and only a RESULT_OK answer changes mRecord.
				intent.putExtra(AddRecordSymptomActivity.EXTRA_VALUE, (Serializable) mRecord.mSymptomList);
				startActivityForResult(intent, REQUEST_CODE_SYMPTOM);
			}
		});

		mStartMenstrualBtn = (ToggleButton) findViewById(R.id.start_menstrual_button);
		// The two toggles lock each other. In normal use, while one is checked the other is
		// disabled, so only one mark can be set for the day. Unchecking the checked one enables
		// both again.
		mStartMenstrualBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mEndMenstrualBtn.setEnabled(false);
				} else {
					if (mEndMenstrualBtn.isChecked()) {
						mStartMenstrualBtn.setEnabled(false);
					} else {
						mStartMenstrualBtn.setEnabled(true);
					}
					mEndMenstrualBtn.setEnabled(true);
				}
			}
		});

		mEndMenstrualBtn = (ToggleButton) findViewById(R.id.end_menstrual_button);
		// Mirror of the begin toggle. Checking end alone disables begin; unchecking end while
		// begin is checked disables end.
		mEndMenstrualBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (mStartMenstrualBtn.isChecked()) {
						mStartMenstrualBtn.setEnabled(true);
						mEndMenstrualBtn.setEnabled(true);
					} else {
						mStartMenstrualBtn.setEnabled(false);
					}
				} else {
					if (mStartMenstrualBtn.isChecked()) {
						mEndMenstrualBtn.setEnabled(false);
					} else {
						mEndMenstrualBtn.setEnabled(true);
					}
					mStartMenstrualBtn.setEnabled(true);
				}
			}
		});

		mWeightEdit = (EditText) findViewById(R.id.weight);
		// The weight field's editor action moves focus to the temperature field. Returning true
		// consumes the action, and mTemperatureEdit is already assigned by the time this fires.
		mWeightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mTemperatureEdit.requestFocus();
				return true;
			}
		});
		
		mTemperatureEdit = (EditText) findViewById(R.id.temperature);

		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
	}

	@Override
	protected void setupData() {
		// The lookup uses the full timestamp from calendar, time of day included;
		// DatabaseHelper.getRecord decides what matches.
		mRecord = mDbHelper.getRecord(calendar.getTime());
		if (mRecord != null) {
			// Delete is offered only when a stored record exists for the day.
			getTitleRightButton().setVisibility(View.VISIBLE);
			getTitleRightButton().setImageResource(R.drawable.btn_title_delete_selector);
			getTitleRightButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDelete();
				}
			});
			
			mStartMenstrualBtn.setChecked(mRecord.mIsBegin);
			mEndMenstrualBtn.setChecked(mRecord.mIsEnd);
			
			// Zero means no value, so the field stays empty instead of showing 0.0.
			if (mRecord.mWeight > 0) {
				mWeightEdit.setText(String.valueOf(mRecord.mWeight));
			}
                        if (mRecord.mTemperature > 0) {
                                mTemperatureEdit.setText(String.valueOf(mRecord.mTemperature));
                        }
			
			setLoveViewValue();
			setSymptomViewValue();
			
			mCommentEdit.setText(mRecord.mComment);
		} else {
			mRecord = new Record();
		}
	}
	
	private void onSave() {
		// The text is parsed with 0 as the default, and 0 counts as no weight and passes. Any
		// other value must lie from 30 to 120, so 25 or 130 is rejected and 60 is kept.
		float weight = NumberUtil.toFloat(mWeightEdit.getText().toString(), 0.0f);
		boolean isValidWeight = !(weight != 0 && (weight < 30 || weight > 120));
		if (!isValidWeight) {
			GlobalUtil.shortToast(this, R.string.record_toast_input_valid_weight);
			return;
		}
		
		float temperature = NumberUtil.toFloat(mTemperatureEdit.getText().toString(), 0.0f);
                // Same rule for temperature: 0 passes, otherwise the value must lie from 35 to 42,
                // so 34.5 is rejected and 36.8 is kept.
                boolean isValidTemperature = !(temperature != 0 && (temperature < 35 || temperature > 42));
                if (!isValidTemperature) {
                        GlobalUtil.shortToast(this, R.string.record_toast_input_valid_temperature);
                        return;
                }
		
		boolean isBegin = mStartMenstrualBtn.isChecked();
		boolean isEnd = mEndMenstrualBtn.isChecked();
		// A day cannot be both begin and end; a toast is shown and nothing is saved.
		if (isBegin && isEnd) {
			GlobalUtil.shortToast(this, "经期开始和经期结束不能在同一天！");
			return;
		}
		
		// An end mark needs an open menstrual period before it
		if (!isBegin && isEnd) {
			// The end mark is refused when getPreviousMenstrualRecord finds nothing or the record
			// it finds already has an end mark.
			Record previousRecord = mDbHelper.getPreviousMenstrualRecord(calendar.getTime());
			if (previousRecord == null || previousRecord.mIsEnd) {
				GlobalUtil.shortToast(this, R.string.record_toast_not_begin_menstrual);
				return;
			}
		}
		
		mRecord.mIsBegin = isBegin;
		mRecord.mIsEnd = isEnd;
		mRecord.mDate = calendar.getTime();
		mRecord.mWeight = weight;
		mRecord.mTemperature = temperature;
		mRecord.mComment = mCommentEdit.getText().toString();
		// A record left with nothing in it is not stored. An existing one (mId > 0) is deleted and
		// reported as RESULT_OK so the caller refreshes, while a new one just returns
		// RESULT_CANCELED.
		if (mRecord.isEmpty()) {
			if (mRecord.mId > 0) {
				mDbHelper.removeFromRecord(mRecord.mId);
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		} else {
			boolean success = mDbHelper.saveToRecord(mRecord);
			if (success) {
				// After an end mark is saved, the record from getDayAfterMenstrualRecord loses its
				// end mark unless it is a begin. If that leaves it empty it is removed; otherwise
				// it is written with updateRecordForMenstrual.
				if (mRecord.mIsEnd) {
					Record nextRecord = mDbHelper.getDayAfterMenstrualRecord(mRecord.mDate);
					if (nextRecord != null && !nextRecord.mIsBegin) {
						nextRecord.mIsEnd = false;
						if (nextRecord.isEmpty()) {
							mDbHelper.removeFromRecord(nextRecord.mId);
						} else {
							mDbHelper.updateRecordForMenstrual(nextRecord);
						}
					}
				}
				
				setResult(RESULT_OK);
				finish();
			} else {
				// On a failed save the screen stays open, so the input is kept.
				GlobalUtil.shortToast(this, R.string.record_toast_save_failure);
			}
		}
	}
	
	private void onDelete() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_alert)
		.setMessage(R.string.record_dialog_message_delete_record)
		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Deletes by mId. This dialog is reachable only through the delete button, which
				// setupData shows just for stored records.
				boolean isSuccess = mDbHelper.removeFromRecord(mRecord.mId);
				if (isSuccess) {
					// Removing a begin that has no end clears the end mark of the record from
					// getDayAfterMenstrualRecord, in the same way onSave does after an end mark.
					if (mRecord.mIsBegin && !mRecord.mIsEnd) {
						Record nextRecord = mDbHelper.getDayAfterMenstrualRecord(mRecord.mDate);
						if (nextRecord != null && !nextRecord.mIsBegin) {
							nextRecord.mIsEnd = false;
							if (nextRecord.isEmpty()) {
								mDbHelper.removeFromRecord(nextRecord.mId);
							} else {
								mDbHelper.updateRecordForMenstrual(nextRecord);
							}
						}
					}
					
					// RESULT_DELETE (-2) differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
					// tell a deletion apart.
					setResult(RESULT_DELETE);
					finish();
				} else {
                                        GlobalUtil.shortToast(AddRecordActivity.this, R.string.record_toast_delete_failure);
				}
			}
		})
		.setNegativeButton(R.string.btn_cancel, null).show();
		
	}
	
	private void setLoveViewValue() {
		mLoveTextView.setText(Helpers.getRecordLoveText(this, mRecord.mLove));
	}
	
	private void setSymptomViewValue() {
		// Joins the names of symptoms with level above 0 using "、" and cuts the trailing
		// separator; levels 2, 0, 1 give the first and third names joined once. With none above 0,
		// text stays null and the view is cleared.
		String text = null;
		if (mRecord.mSymptomList != null) {
			StringBuffer sb = new StringBuffer();
			for (Record.Symptom symptom : mRecord.mSymptomList) {
				if (symptom.mLevel > 0) {
					sb.append(Helpers.getSymptomText(getResources(), symptom.mType)).append("、");
				}
			}
			if (sb.length() > 0) {
				text = sb.substring(0, sb.length() - 1);
			}
		}
		mSymptomTextView.setText(text);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOVE) {
			if (resultCode == RESULT_OK && data != null) {
				// A result without the extra gives 0.
				mRecord.mLove = data.getIntExtra("data", 0);
				setLoveViewValue();
			}
		} else if (requestCode == REQUEST_CODE_SYMPTOM) {
			if (resultCode == RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
				List<Record.Symptom> symptomList = (List<Record.Symptom>) data.getSerializableExtra("data");
				// A null or empty list leaves the current symptoms as they are. Otherwise
				// mRecord's list is replaced in place, and created first if it is null.
				if (symptomList != null && symptomList.size() > 0) {
					if (mRecord.mSymptomList == null) {
						mRecord.mSymptomList = new ArrayList<Record.Symptom>();
					} else {
						mRecord.mSymptomList.clear();
					}
					mRecord.mSymptomList.addAll(symptomList);
					setSymptomViewValue();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
