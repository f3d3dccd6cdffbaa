/*
 * Edits symptom levels. setupData reads the current list from EXTRA_VALUE, buildSymptomList turns
 * it into a fixed list of ten symptoms, and SymptomAdapter shows one rating bar per symptom.
 * Rating changes are written straight into mSymptomList, which the OK button returns under the
 * "data" extra with RESULT_OK. The back button finishes without setting a result.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renretec.jingqi.model.Record;
import com.garderel.guanjia.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddRecordSymptomActivity extends BaseHeaderListActivity {
	public static final String EXTRA_VALUE = "extra_value";
	
	private List<Record.Symptom> mSymptomList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_add_symptom);
		setupViews();
		setupData();
	}
	
	/**
	 * Builds the ten symptoms in a fixed display order, then copies the level from the first
	 * source entry of the same type. Source entries of other types are dropped, and a null or
	 * empty source leaves the default levels.
	 */
	private List<Record.Symptom> buildSymptomList(List<Record.Symptom> srcList) {
		List<Record.Symptom> list = new ArrayList<Record.Symptom>();
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_LIANG));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_RUFANGZHANGTONG));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_BIANMI));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_FENCI));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_EXIN));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_SHENTISUANTONG));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_TOUTONG));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_FUZHANG));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_BAIDAIYICHANG));
		list.add(new Record.Symptom(Record.TYPE_SYMPTOM_FUZHONG));
		
		// Carry over the levels already recorded
		if (srcList != null && srcList.size() > 0) {
			for (Record.Symptom symptom : list) {
				for (Record.Symptom src : srcList) {
					if (symptom.mType == src.mType) {
						symptom.mLevel = src.mLevel;
						break;
					}
				}
			}
		}
		
		return list;
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(R.string.title_record_add_symptom);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setResult is not called, so the caller gets the default RESULT_CANCELED and
				// keeps its symptoms.
				finish();
			}
		});
		getTitleRightButton().setVisibility(View.VISIBLE);
		getTitleRightButton().setImageResource(R.drawable.btn_title_ok_selector);
		getTitleRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Returns the list the adapter edited, entries with level 0 included; the caller
				// only names those above 0.
				data.putExtra("data", (Serializable) mSymptomList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	@Override
	protected void setupData() {
		@SuppressWarnings("unchecked")
		List<Record.Symptom> srcList = (List<Record.Symptom>) getIntent().getSerializableExtra(EXTRA_VALUE);
		mSymptomList = buildSymptomList(srcList);
		// The adapter holds this same list object, which is why rating changes show up in
		// mSymptomList.
		getListView().setAdapter(new SymptomAdapter(this, mSymptomList));
	}

	static class SymptomAdapter extends BaseAdapter<Record.Symptom> {

		public SymptomAdapter(Context context, List<Record.Symptom> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each field below is reset for the item at this position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.record_symptom_item, null);
			}
			
			Record.Symptom symptom = getItem(position);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name_txt);
			nameTextView.setText(Helpers.getSymptomText(getContext().getResources(), symptom.mType));
			int resId = getIcon(symptom.mType);
			// The drawables are set even when getIcon gives 0, to clear any icon left on a
			// recycled row.
			if (resId > 0) {
				nameTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			} else {
				nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			RatingBar levelRatingBar = (RatingBar)convertView.findViewById(R.id.level_ratingbar);
			// The tag is set before setRating because setRating on a recycled row fires the
			// listener already attached, which must then write to this position and not the old
			// one.
			levelRatingBar.setTag(position);
			levelRatingBar.setRating(symptom.mLevel);
			levelRatingBar.setOnRatingBarChangeListener(mOnRatingBarChangeListener);

			return convertView;
		}
		
		/**
		 * Maps a symptom type to its icon drawable, or to 0 when no case matches.
		 */
		private int getIcon(int symptomType) {
			int resId = 0;
			switch (symptomType) {
			case Record.TYPE_SYMPTOM_LIANG:
				resId = R.drawable.ic_liang;
				break;
			case Record.TYPE_SYMPTOM_RUFANGZHANGTONG:
				resId = R.drawable.ic_rufangzhongtong;
				break;
			case Record.TYPE_SYMPTOM_BIANMI:
				resId = R.drawable.ic_bianmi;
				break;
			case Record.TYPE_SYMPTOM_FENCI:
				resId = R.drawable.ic_fenci;
				break;
			case Record.TYPE_SYMPTOM_EXIN:
				resId = R.drawable.ic_exin;
				break;
			case Record.TYPE_SYMPTOM_SHENTISUANTONG:
				resId = R.drawable.ic_shentisuantong;
				break;
			case Record.TYPE_SYMPTOM_TOUTONG:
				resId = R.drawable.ic_toutong;
				break;
			case Record.TYPE_SYMPTOM_FUZHANG:
				resId = R.drawable.ic_fuzhong;
				break;
			case Record.TYPE_SYMPTOM_BAIDAIYICHANG:
				resId = R.drawable.ic_baidaiyichang;
				break;
			case Record.TYPE_SYMPTOM_FUZHONG:
				resId = R.drawable.ic_fuzhong;
				break;
			}
			
			return resId;
		}
		
		// Writes the new rating back to the item at the bar's tagged position
		RatingBar.OnRatingBarChangeListener mOnRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				Integer position = (Integer) ratingBar.getTag();
				if (position != null) {
					Record.Symptom symptom = getItem(position);
					// The rating is truncated to an int, so 2.5 stars stores level 2.
					symptom.mLevel = (int)rating;
				}
			}
		};
	}
}
