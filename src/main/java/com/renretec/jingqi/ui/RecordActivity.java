/*
 * Shows three statistics pages (temperature, weight and menses time) in a ViewFlipper that the
 * title-bar arrows cycle through. onCreate builds each chart object, adds its view to the flipper
 * and then wires the arrows in setupViews. The index field mirrors the flipper's visible child, so
 * showPrevious and showNext must change it in step with the flipper and with setTitle. onResume
 * reloads all three charts' data unless one of them has raised its isToWebView flag, and it clears
 * those flags every time.
 */
package com.renretec.jingqi.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.achartengine.MensesTimeView;
import com.renretec.jingqi.achartengine.TemperatureChartView;
import com.renretec.jingqi.achartengine.WeightChartView;
import com.garderel.guanjia.R;
import com.umeng.analytics.MobclickAgent;

public class RecordActivity extends BaseHeaderActivity {
	private final static boolean LOG = true;
	private final static String TAG = "RecordActivity";
	private ViewFlipper viewFlipper;
	/**
	 * Position of the visible flipper child, kept in the range 0 to 2; its values follow the order
	 * of the addView calls in onCreate and the cases in setTitle.
	 */
	private int index = 0;
	private TemperatureChartView tempView;
	private WeightChartView weightView;
	private Resources mRes;
	private RecordActivity mContext;
	private int mCurYear; // 当前年
	private int mCurMonth; // 当前月
	private int mCurDayCounts;
	private MensesTimeView mensesTimeView;
	private CalendarManager mCalendarManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.first_record_list);

		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		mContext = this;
		mRes = getResources();
		tempView = new TemperatureChartView(mContext);
		weightView = new WeightChartView(mContext);
		mensesTimeView = new MensesTimeView(mContext);
		mCalendarManager = CalendarManager.getInstance(mContext);
		mCurYear = mCalendarManager.getYear();
		mCurMonth = mCalendarManager.getMonth();
		mCurDayCounts = mCalendarManager.getDayCountsByYearAndMonth(mCurYear,
				mCurMonth);

		// The order of these three adds fixes which page each index value means: 0 is temperature,
		// 1 is weight, 2 is menses time.
		viewFlipper.addView(tempView.getView());
		viewFlipper.addView(weightView.getView());
		viewFlipper.addView(mensesTimeView.getView());
		setupViews();
	}

	@Override
	public void setupViews() {
		super.setupViews();
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleRightButton().setVisibility(View.VISIBLE);

		getTitleLeftButton().setImageResource(R.drawable.calendar_btn_previous_selector);
		getTitleRightButton().setImageResource(R.drawable.calendar_btn_next_selector);

		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrevious();
			}
		});
		getTitleRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNext();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is taken from index, so it still matches the visible page after the activity
		// returns to the foreground.
		setTitle();
		// Data is reloaded only when no chart has set isToWebView. The flags are then cleared, so
		// the next resume reloads normally.
		if (!weightView.isToWebView && !tempView.isToWebView
				&& !mensesTimeView.isToWebView) {
			tempView.refresh();
			weightView.refresh();
			mensesTimeView.getMensesTimeData();
		}
		tempView.isToWebView = false;
		weightView.isToWebView = false;
		mensesTimeView.isToWebView = false;

	}

	private void showPrevious() {
		// Wraps backwards, for example 0 becomes -1 and then 2, just as ViewFlipper.showPrevious
		// wraps from the first child to the last.
		index--;
		if (index == -1) {
			index = 2;
		}
		setTitle();
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		viewFlipper.showPrevious();
	}

	private void showNext() {
		// Wraps forwards from 2 to 0, matching showNext's wrap from the last child back to the
		// first.
		index++;
		if (index == 3) {
			index = 0;
		}
		setTitle();
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		viewFlipper.showNext();
	}

	private void setTitle() {
		// index never leaves 0 to 2, so one of these cases always sets the title.
		switch (index) {
		case 0:
			getTitleTextView().setText(
					mRes.getString(R.string.temperatur_statistics));
			break;
		case 1:
			getTitleTextView().setText(
					mRes.getString(R.string.weight_statistics));
			break;
		case 2:
			getTitleTextView().setText(
					mRes.getString(R.string.menses_time_statistics));
			break;

		}
	}
}
