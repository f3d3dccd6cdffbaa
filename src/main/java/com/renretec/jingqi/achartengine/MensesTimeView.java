/*
 * Builds a period statistics panel. getMensesTimeData reads the records marked as a begin or an
 * end, oldest first, on a new thread and turns them into cycles. The finished list is posted
 * through mHandler, which swaps it into mensesList, writes the average cycle length and average
 * duration, and sets a list adapter that shows the cycles newest first. The context must be a
 * BaseActivity, whose application info supplies the default period and duration. The tips button
 * opens a web page.
 */
package com.renretec.jingqi.achartengine;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.db.SqlSelection;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.BaseActivity;
import com.renretec.jingqi.ui.Helpers;
import com.garderel.guanjia.R;

import java.util.ArrayList;
import java.util.List;

public class MensesTimeView implements View.OnClickListener {
	private static final String TAG = "MensesTimeView";
	private static final boolean LOG = false;
	private Context mContext;
	private View mensesTimeView;
	private TextView mTxtAverageTimeDays;
	private TextView mTxtAverageMensesDays;
	private ListView mListView;
	private DatabaseHelper mDatabaseHelper;
	private LayoutInflater mInflater;
	private ArrayList<Record> mRecodes;
	private Button mBtnMensesHealthy;
/**
 * Set to true when the tips button is clicked; the shown code never sets it back.
 */
public boolean isToWebView=false;
	private Handler mHandler = new Handler() {
	};
	private CalendarManager mCalendarManager;

	public MensesTimeView(Context context) {
		super();
		this.mContext = context;
		mDatabaseHelper = new DatabaseHelper(mContext);
		mCalendarManager = CalendarManager.getInstance(mContext);
		mInflater = LayoutInflater.from(mContext);
		mensesList = new ArrayList<MensesTimeView.MensesCycle>();
		init();
	}

	/**
	 * Inflates nothing, so getView returns null for an instance made this way.
	 */
	public MensesTimeView() {
		super();
	}

	private void init() {
		mensesTimeView = mInflater.inflate(R.layout.record_menses_time_chart,
				null);
		mTxtAverageTimeDays = (TextView) mensesTimeView
				.findViewById(R.id.txt_average_time_days);
		mTxtAverageMensesDays = (TextView) mensesTimeView
				.findViewById(R.id.txt_average_menses_days);
		mListView = (ListView) mensesTimeView.findViewById(R.id.list_statistics);
		mBtnMensesHealthy = (Button) mensesTimeView
				.findViewById(R.id.btn_menses_healthy);
		mBtnMensesHealthy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menses_healthy:
			isToWebView = true;
			Helpers.startWebActivity(
					mContext,
					"http://tips.example/wap/8d3feeee06b4a20ceb13c41d?hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=",
					mContext.getString(R.string.menses_healthy_tips));
			break;

		default:
			break;
		}

	}

	/**
	 * Loads records on a worker thread into a new list, which replaces mensesList in the post to
	 * mHandler, so the list the shown adapter reads never changes under it.
	 */
	public void getMensesTimeData() {
		// The two clauses are ORed, so a record counts if it is a begin, an end or both, and
		// "_date asc" makes each record follow the one before it in time.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<MensesCycle> cycles = new ArrayList<MensesCycle>();
				SqlSelection sel = new SqlSelection();
				sel.appendOrClause("is_begin=?",
						new String[] { "1" });
				sel.appendOrClause("is_end=?",
						new String[] { "1" });
				mRecodes = mDatabaseHelper.getRecordList(null, sel.getSelection(), sel.getParameters(),
						"_date asc", null);
				// With no records nothing is posted, so the averages and the list keep what they
				// showed before.
				if (mRecodes == null || mRecodes.size() == 0)
					return;
				for (int i = 0; i < mRecodes.size(); i++) {
					Record rec = mRecodes.get(i);
					MensesCycle m = new MensesCycle();
					// A record that is both a begin and an end forms a one-day cycle.
					if (rec.mIsBegin && rec.mIsEnd) {
						m.startTime = mCalendarManager.dateFormat(rec.mDate);
						m.continueTime = 1;
						// The first cycle has no earlier start, so its length comes from the
						// stored period setting. Later cycles count days from the previous cycle's
						// start, e.g. starts on 2015-03-01 and 2015-03-29 give 28.
						if (cycles.size() == 0)
							m.mensesCycle = ((BaseActivity) mContext)
									.getLehoApplication().getInfo().mPeriod;
						else
							m.mensesCycle = mCalendarManager.differDays(
									mCalendarManager
											.stringToDate(cycles
													.get(cycles.size() - 1).startTime),
									rec.mDate);

						cycles.add(m);
					} else {
						if (rec.mIsBegin) {
							m.startTime = mCalendarManager.dateFormat(rec.mDate);
							// Duration starts as the stored day setting and is replaced if an end
							// record follows.
							m.continueTime = ((BaseActivity) mContext)
									.getLehoApplication().getInfo().mDay;
							if (cycles.size() == 0)
								m.mensesCycle = ((BaseActivity) mContext)
										.getLehoApplication().getInfo().mPeriod;
							else
								m.mensesCycle = mCalendarManager
										.differDays(mCalendarManager
												.stringToDate(cycles.get(
														cycles.size() - 1).startTime),
												rec.mDate);

							cycles.add(m);
						}
						// Duration runs inclusively from the preceding record to this end, e.g.
						// begin on the 1st and end on the 5th gives 5. An end before any cycle is
						// passed over.
						if (rec.mIsEnd && cycles.size() > 0) {
							cycles.get(cycles.size() - 1).continueTime = mCalendarManager
									.differDays(mRecodes.get(i - 1).mDate,
											rec.mDate) + 1;
						}
					}
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mensesList = cycles;
						initCharData();
					}
				});
			}
		}).start();
	}

	private void initCharData() {
		// Returning here keeps an empty list from dividing by zero in the averages.
		if (mensesList.size() == 0)
			return;
		long totalCycle = 0;
		long totalContinue = 0;
		for (int i = 0; i < mensesList.size(); i++) {
			totalCycle += mensesList.get(i).mensesCycle;
			// Averages use long division, so durations 5 and 6 show (5 + 6) / 2 = 5.
			totalContinue += mensesList.get(i).continueTime;
		}

		// The cycle average goes to mTxtAverageTimeDays and the duration average to
		// mTxtAverageMensesDays.
		mTxtAverageTimeDays
				.setText(totalCycle / mensesList.size() + "");
		mTxtAverageMensesDays.setText(totalContinue / mensesList.size() + "");

		MensesCycleAdapter adapter = new MensesCycleAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * Reads mensesList on every call, so it sees the list swapped in by the latest post.
	 */
	class MensesCycleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mensesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mensesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its texts are replaced.
			if (convertView == null)
				convertView = mInflater.inflate(
						R.layout.record_menses_cycle_list_item, null);
			TextView txtStartTime = (TextView) convertView
					.findViewById(R.id.txt_menses_start_time);
			TextView txtMensesCycle = (TextView) convertView
					.findViewById(R.id.txt_menses_cycle);
			TextView txtMensesContinue = (TextView) convertView
					.findViewById(R.id.txt_menses_continue_time);
			// newest cycle first
			MensesCycle m = mensesList.get(getCount() - position - 1);
			txtStartTime.setText(m.startTime);
			txtMensesCycle.setText(m.mensesCycle + "");
			txtMensesContinue.setText(m.continueTime + "");
			return convertView;
		}

	}

	/**
	 * One row of statistics: startTime is a yyyy-MM-dd string, mensesCycle is the days since the
	 * previous start and continueTime is the duration in days.
	 */
	class MensesCycle {
		String startTime;
		long mensesCycle;
		long continueTime;
	}

	/**
	 * Replaced as a whole on each load rather than changed in place.
	 */
	List<MensesCycle> mensesList;

	public View getView() {
		return mensesTimeView;
	}
}
