/*
 * Follows the same flow for body weight. The Context constructor reads the current year and month,
 * init inflates the weight layout and wires the month label and tips button to onClick, and
 * refresh() queries that month's records on a worker thread. initChartData, posted through
 * mHandler, then rebuilds the line chart, with weights outside 30–120 shown as gaps.
 */
package com.renretec.jingqi.achartengine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.db.SqlSelection;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.Helpers;
import com.garderel.guanjia.R;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

public class WeightChartView implements android.view.View.OnClickListener {
    private static final String TAG = "TemperatureChartView";
    private static final boolean LOG = false;
    
    private View weightChartView;
    private LinearLayout linearChartView;
    /**
     * Null until the first initChartData run, after which it holds the chart currently in the
     * container.
     */
    private GraphicalView lineChartView;
    
    private Context mContext;
    private LayoutInflater mInflater;
    private DatabaseHelper mDatabaseHelper;
    private CalendarManager mCalendarManager;
    /**
     * Written on the worker thread in getWeightData and read by initChartData once the handler
     * post runs.
     */
    private ArrayList<Record> mRecodes;
    /**
     * Set to true when the weight tips page is opened; nothing in this class resets it.
     */
    public boolean isToWebView = false;
    private TextView txtYearMonth;
    private int mYear;
    private int mMonth;
    private int mDay;
    
    public WeightChartView() {
        init();
        initCurrentTime();
    }
    
    /**
     * initCurrentTime runs before init so that the label starts with the current year and month
     * rather than zeros.
     */
    public WeightChartView(Context context) {
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(mContext);
        mCalendarManager = CalendarManager.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);
        initCurrentTime();
        init();
    }
    
    private void init() {
        weightChartView = mInflater.inflate(R.layout.record_weight_chart, null);
        linearChartView = (LinearLayout) weightChartView.findViewById(R.id.ll_line_chart);
        Button btnWeightHeathy = (Button) weightChartView.findViewById(R.id.btn_weight_healthy);
        txtYearMonth = (TextView) weightChartView.findViewById(R.id.txt_year_month);
        // Example: month 7 is shown as "07" after the year.
        String monthText = mMonth < 10 ? "0" + mMonth : ""+ mMonth;
        txtYearMonth.setText(mYear+"年" + monthText +"月");
        btnWeightHeathy.setOnClickListener(this);
        txtYearMonth.setOnClickListener(this);
    }
    private void initCurrentTime() {
        mYear = mCalendarManager.getYear();
        mMonth = mCalendarManager.getMonth();
        mDay = mCalendarManager.getDay();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.txt_year_month:
            // The listener is set after show(); a selection updates mYear and mMonth and reloads
            // the chart through refresh().
            MyDateDialog dialog = new MyDateDialog(mContext);
            dialog.setYear(mYear);
            dialog.setMonth(mMonth);
            dialog.show();
            dialog.setOnSelectTimeListener(new MyDateDialog.OnSelectTimeListener() {
                @Override
                public void onResponse(int year, int month) {
                    mYear = year;
                    mMonth = month;
                    Log.i("date", ">>>>year=" + mYear + ">>>month=" + mMonth);
                    refresh();
                }
            });
            break;
        case R.id.btn_weight_healthy:
            isToWebView = true;
            Helpers.startWebActivity(mContext,
                    "http://tips.example/wap/551924af1bf7de39d9170a1c?hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=", 
                    mContext.getString(R.string.weight_healthy_tips));
            break;
        default:
            break;
        }
        
    }
    /**
     * Query bounds are the first and last day of the month, the last taken from CalendarManager's
     * day count.
     */
    public void refresh() {
        String monthText = mMonth < 10 ? "0" + mMonth : ""+ mMonth;
        txtYearMonth.setText(mYear+"年"+monthText+"月");
        int curDayCounts = mCalendarManager.getDayCountsByYearAndMonth(mYear, mMonth);
        getWeightData(mCalendarManager.dateFormat(mYear,mMonth,1), mCalendarManager.dateFormat(mYear,mMonth,curDayCounts));            
    }
    /**
     * Returns immediately; the database read runs on a new thread, and the chart is rebuilt on
     * mHandler's thread.
     */
    public void getWeightData(final String minDate, final String maxDate){
     // get weight data from database
        new Thread(new Runnable() {
            @Override
            public void run() {
                SqlSelection sel = new SqlSelection();//记录搜索语句
                sel.appendAndClause("_date>=?", new String[] { minDate });
                sel.appendAndClause("_date<=?", new String[] { maxDate });
                mRecodes = mDatabaseHelper.getRecordList(
                        null,
                        sel.getSelection(),
                        sel.getParameters(),
                        "_date asc", null);
                for(Record record: mRecodes) {
                    if(LOG) {
                        Log.v(TAG, "======Date: " + record.mDate + ",Weight: " + record.mWeight);
                    }
                }
                // Hands the view work back to the Handler's thread, since initChartData adds and
                // removes views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initChartData();
                    }
                });
            }
        }).start();
    }
    /**
     * Bound to the Looper of the constructing thread, because no Looper is passed.
     */
    private Handler mHandler = new Handler() {
    };
    /**
     * Rebuilds the chart from scratch on each call, with one x slot per day of the month and a
     * null y wherever no valid weight exists.
     */
    private void initChartData(){
        if(lineChartView != null) {
            lineChartView = null;
            linearChartView.removeAllViews();
        }
        LineChartManager lineChartManager = new LineChartManager(mContext);
        lineChartManager.setTitle("","","",new String[] { "" });
        // The Y bounds of 20 to 122 enclose the accepted weights of 30–120.
        lineChartManager.setAxis(0d, 11d, 20d, 120 + 2d);
        lineChartManager.setLables(12, 11);
        int dayCounts = mCalendarManager.getDayCountsByYearAndMonth(mYear,mMonth);
        // Index i holds day i, and index 0 of both arrays is left null.
        Double[] xValues = new Double[dayCounts+1];
        Double[] yValues = new Double[dayCounts+1];
        for (int i=1; i <= dayCounts; i++) {
            xValues[i] = (double) i;
            boolean flag = false;
            // A later record on the same day overwrites an earlier one; flag keeps a matched value
            // from being reset by the records that follow.
            for(int j = 0; j < mRecodes.size() ; j++) {
                String date = mCalendarManager.dateFormat(mRecodes.get(j).mDate); 
                String tempDate = mCalendarManager.dateFormat(mYear, mMonth, i);
                if(date.endsWith(tempDate)) {
                    // Weights below 30 or above 120 become gaps: 29.5 becomes null, while 30 and
                    // 120 are plotted.
                    if(mRecodes.get(j).mWeight < 30 || mRecodes.get(j).mWeight > 120) {
                        yValues[i] = null;
                    } else {
                        yValues[i] = (double)mRecodes.get(j).mWeight;
                    }
                    flag = true;
                }
                if(!flag) {
                    yValues[i] = null;
                }
            }
        }
        lineChartManager.titles = new String[] {"体重"};
        lineChartManager.xValues.add(xValues);
        lineChartManager.values.add(yValues);
        lineChartManager.setRenderer();
        lineChartView = lineChartManager.execute(mContext);
        linearChartView.addView(lineChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Requested after addView, so the newly attached chart is included in the redraw.
        postInvalidate();
    }
    /**
     * In this class it is called only from initChartData, after lineChartView has been set.
     */
    public void postInvalidate(){
        weightChartView.postInvalidate();
        lineChartView.postInvalidate();
        linearChartView.postInvalidate();
    }
    /**
     * Returns the parentless inflated root for the caller to attach.
     */
    public View getView() {
        return weightChartView;
    }
}
