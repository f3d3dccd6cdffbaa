/*
 * Picks at most one love type from a radio group, preselected from EXTRA_TYPE. The header OK
 * button returns the choice under the "data" extra with RESULT_OK. A touch listener shared by the
 * three buttons lets a checked button be unchecked, so the selection can be emptied.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renretec.jingqi.model.Record;
import com.garderel.guanjia.R;

public class AddRecordLoveActivity extends BaseHeaderActivity {
	public static final String EXTRA_TYPE = "extra_type";
	
	private RadioGroup mLoveRadioGroup;
	private RadioButton mNoRadioButton;
	private RadioButton mYaoRadioButton;
	private RadioButton mTaoRadioButton;
	private int mPreviousCheckedId;
	
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_add_love);
		// The value is -1 when the extra is absent, so no button is checked unless the value
		// matches one of the three type constants.
		mType = getIntent().getIntExtra(EXTRA_TYPE, -1);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(R.string.title_record_add_love);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_ok_selector);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = mLoveRadioGroup.getCheckedRadioButtonId();
				// With nothing checked, getCheckedRadioButtonId gives -1 and the returned type is
				// 0.
				int type = 0;
				if (id == R.id.love_no_rdo) {
					type = Record.TYPE_LOVE_NO;
				} else if (id == R.id.love_tao_rdo) {
					type = Record.TYPE_LOVE_TAO;
				} else if (id == R.id.love_yao_rdo) {
					type = Record.TYPE_LOVE_YAO;
				}
				
				Intent intent = new Intent();
				intent.putExtra("data", type);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mLoveRadioGroup = (RadioGroup)findViewById(R.id.love_radiogroup);
		mNoRadioButton = (RadioButton)findViewById(R.id.love_no_rdo);
		mYaoRadioButton = (RadioButton)findViewById(R.id.love_yao_rdo);
		mTaoRadioButton = (RadioButton)findViewById(R.id.love_tao_rdo);
		
		// Touching an already checked button clears the selection
		View.OnTouchListener radioButtonOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_DOWN on a checked button blocks the click that would check it
				// again. An unchecked button gets false and checks as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					RadioButton radioButton = (RadioButton)v;
					if (radioButton.isChecked()) {
						mLoveRadioGroup.clearCheck();
						return true;
					}
				}
				return false;
			}
		};
		mNoRadioButton.setOnTouchListener(radioButtonOnTouchListener);
		mYaoRadioButton.setOnTouchListener(radioButtonOnTouchListener);
		mTaoRadioButton.setOnTouchListener(radioButtonOnTouchListener);
		
		if (mType == Record.TYPE_LOVE_NO) {
			mLoveRadioGroup.check(R.id.love_no_rdo);
		} else if (mType == Record.TYPE_LOVE_TAO) {
			mLoveRadioGroup.check(R.id.love_tao_rdo);
		} else if (mType == Record.TYPE_LOVE_YAO) {
			mLoveRadioGroup.check(R.id.love_yao_rdo);
		}
	}
}
