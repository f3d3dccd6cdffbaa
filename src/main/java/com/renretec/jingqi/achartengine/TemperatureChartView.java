/*
 * Builds a monthly body-temperature line chart inside an inflated layout, and handles that
 * layout's month label and buttons. The Context constructor reads today's year and month from
 * CalendarManager, then inflates the layout and routes its clicks to this object. refresh() turns
 * the chosen month into first-day and last-day strings. getTemperatureData then queries the
 * records for that range on a worker thread, and mHandler posts initChartData back, which replaces
 * the old chart with a new GraphicalView. mYear and mMonth are the state shared by the label, the
 * query and the chart.
 */
package com.renretec.jingqi.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.db.SqlSelection;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.Helpers;
import com.garderel.guanjia.R;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

public class TemperatureChartView implements android.view.View.OnClickListener {
    private static final String TAG = "TemperatureChartView";
    private static final boolean LOG = false;
    
    /**
     * Root of the inflated layout; getView hands it to the caller, and the chart is added inside
     * linearChartView within it.
     */
    private View temperatureChartView;
    private LinearLayout linearChartView;
    /**
     * Holds the current chart, or null before the first initChartData run; both postInvalidate and
     * initChartData test it for null.
     */
    private GraphicalView lineChartView;
    
    private Context mContext;
    private LayoutInflater mInflater;
    private DatabaseHelper mDatabaseHelper;
    private CalendarManager mCalendarManager;
    /**
     * Records of the displayed month in ascending date order, written on the worker thread in
     * getTemperatureData and read by initChartData after the handler post.
     */
    private ArrayList<Record> mRecodes;
    private ImageView imgNormal;
    private ImageView imgPregnancy;
    /**
     * Set to true when the tips page is opened; nothing in this class resets it.
     */
    public boolean isToWebView = false;
    
    private TextView txtYearMonth;
    /**
     * Year and month the label, query and chart use; the month is zero-padded to two digits
     * wherever it is shown.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    public TemperatureChartView() {
        init();
        initCurrentTime();
    }
    
    /**
     * Order matters: mCalendarManager must exist before initCurrentTime runs, and initCurrentTime
     * must run before init, otherwise the label is built from the default zeros of mYear and
     * mMonth.
     */
    public TemperatureChartView(Context context) {
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(mContext);
        mCalendarManager = CalendarManager.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);
        initCurrentTime();
        init();
    }
    
    /**
     * Inflates the layout without a parent and routes the label and the three buttons to onClick;
     * no chart is built here, so nothing is plotted until refresh() runs.
     */
    private void init() {
        temperatureChartView = mInflater.inflate(R.layout.record_temperature_chart, null);
        linearChartView = (LinearLayout) temperatureChartView.findViewById(R.id.ll_line_chart);
        imgNormal = (ImageView) temperatureChartView.findViewById(R.id.img_normal_chart);
        imgPregnancy = (ImageView) temperatureChartView.findViewById(R.id.img_pregnancy_chart);
        txtYearMonth = (TextView) temperatureChartView.findViewById(R.id.txt_year_month);
        Button btnNormalChart = (Button) temperatureChartView.findViewById(R.id.btn_normal_chart);
        Button btnPregnancyChart = (Button) temperatureChartView.findViewById(R.id.btn_pregnancy_chart);
        Button btnTips = (Button) temperatureChartView.findViewById(R.id.btn_tips);
        // Pads single-digit months, so 3 becomes "03" while 11 stays "11".
        String monthText = mMonth < 10 ? "0" + mMonth : ""+ mMonth;
        txtYearMonth.setText(mYear+"年" + monthText + "月");
        txtYearMonth.setOnClickListener(this);
        btnNormalChart.setOnClickListener(this);
        btnPregnancyChart.setOnClickListener(this);
        btnTips.setOnClickListener(this);
    }
    private void initCurrentTime() {
        mYear = mCalendarManager.getYear();
        mMonth = mCalendarManager.getMonth();
        mDay = mCalendarManager.getDay();
    }
    @Override
    public void onClick(View v) {
        // Every click first requests a redraw of the layout and, once one exists, of the chart.
        postInvalidate();
        switch(v.getId()) {
        case R.id.txt_year_month:
            // The listener is attached after show(); a picked year and month replace the current
            // ones, and refresh() reloads the chart for them.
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
        case R.id.btn_normal_chart:
            // If the pregnancy image is showing, it is swapped for the normal one; otherwise the
            // normal image toggles. No path through this branch leaves both images visible.
            if(imgPregnancy.getVisibility() == View.VISIBLE) {
                imgPregnancy.setVisibility(View.INVISIBLE);
                imgNormal.setVisibility(View.VISIBLE);
            } else if(imgNormal.getVisibility() == View.VISIBLE) {
                imgNormal.setVisibility(View.INVISIBLE);
            } else {
                imgNormal.setVisibility(View.VISIBLE);
            }
            postInvalidate();
            break;
        case R.id.btn_pregnancy_chart:
            // Hides the normal image first and then toggles the pregnancy image, so at most one of
            // the two is visible afterwards.
            if(imgNormal.getVisibility() == View.VISIBLE) {
                imgNormal.setVisibility(View.INVISIBLE);
            }
            if(imgPregnancy.getVisibility() == View.VISIBLE) {
                imgPregnancy.setVisibility(View.INVISIBLE);
            } else {
                imgPregnancy.setVisibility(View.VISIBLE);
            }

            break;
        case R.id.btn_tips:
            isToWebView = true;
            Helpers.startWebActivity(mContext,
                    "http://tips.example/wap/4cecda611feef4ea85fac21d?hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=",
                    mContext.getResources().getString(R.string.temperature_healthy_tips));
            break;
        default:break;
        }
    }
    /**
     * Updates the label, then loads the whole month: for a month CalendarManager reports as 30
     * days, the range runs from dateFormat(year, month, 1) to dateFormat(year, month, 30).
     */
    public void refresh() {
        String monthText = mMonth < 10 ? "0" + mMonth : ""+ mMonth;
        txtYearMonth.setText(mYear+"年"+monthText+"月");
        int curDayCounts = mCalendarManager.getDayCountsByYearAndMonth(mYear, mMonth);
        getTemperatureData(mCalendarManager.dateFormat(mYear,mMonth,1), mCalendarManager.dateFormat(mYear,mMonth,curDayCounts));            
    }
    /**
     * Returns at once; the query runs on a new thread, and the chart is rebuilt later through
     * mHandler.
     */
    public void getTemperatureData(final String minDate, final String maxDate){
     // get temperature data from database
        new Thread(new Runnable() {
            @Override
            public void run() {
                SqlSelection sel = new SqlSelection();//记录搜索语句
                // Both bounds are inclusive, they are passed as SQL parameters, and the results
                // come back sorted by _date ascending.
                sel.appendAndClause("_date>=?", new String[] { minDate });
                sel.appendAndClause("_date<=?", new String[] { maxDate });
                mRecodes = mDatabaseHelper.getRecordList(
                        null,
                        sel.getSelection(),
                        sel.getParameters(),
                        "_date asc", null);
                // Logs only when LOG is true.
                for(Record record: mRecodes) {
                    if(LOG) {
                        Log.v(TAG, "======Date: " + record.mDate + ",Temperature: " + record.mTemperature);
                    }
                }
                // initChartData touches views, so it is posted to mHandler instead of running on
                // this worker thread.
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
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this object.
     */
    private Handler mHandler = new Handler() {
    };
    /**
     * Builds one series from mRecodes: x is the day number from 1 to the month's day count, and y
     * is that day's temperature, or null when no record matches or the reading is out of range.
     */
    private void initChartData(){
        // A previous chart is detached before the new one is added, so the container holds only
        // one chart.
        if(lineChartView != null) {
            lineChartView = null;
            linearChartView.removeAllViews();
        }
        LineChartManager lineChartManager = new LineChartManager(mContext);
        lineChartManager.setTitle("","","",new String[] { "" });
        // Fixed axis bounds of 0–11 and 34–42.2 are passed to LineChartManager whatever the data.
        lineChartManager.setAxis(0d, 11d, 34d, 42.2d);
        lineChartManager.setLables(12, 11);
        int dayCounts = mCalendarManager.getDayCountsByYearAndMonth(mYear,mMonth);
        // Arrays are sized dayCounts + 1 so that day i sits at index i; index 0 stays null in
        // both.
        Double[] xValues = new Double[dayCounts+1];
        Double[] yValues = new Double[dayCounts+1];
        for (int i=1; i <= dayCounts; i++) {
            xValues[i] = (double) i;
            boolean flag = false;
            // Scans every record for each day, and a later record for the same day overwrites an
            // earlier one. For example, readings of 36.5 then 36.8 on day 4 leave yValues[4] =
            // 36.8.
            for(int j = 0; j < mRecodes.size() ; j++) {
                String date = mCalendarManager.dateFormat(mRecodes.get(j).mDate); 
                String tempDate = mCalendarManager.dateFormat(mYear, mMonth, i);
                if(date.endsWith(tempDate)) {
                    // Readings below 35 or above 42 become gaps: 34.9 and 42.1 turn into null,
                    // while 35 and 42 are kept.
                    if(mRecodes.get(j).mTemperature < 35 || mRecodes.get(j).mTemperature>42) {
                        yValues[i] = null;
                    } else {
                        yValues[i] = (double)mRecodes.get(j).mTemperature;
                    }
                    flag = true;
                }
                // Until a record has matched, each non-matching record sets the slot to null; once
                // flag is set, later non-matches leave the matched value alone.
                if(!flag) {
                    yValues[i] = null;
                }
            }
        }
        // Replaces the titles given to setTitle with a single series title.
        lineChartManager.titles = new String[] {"体温"};
        lineChartManager.xValues.add(xValues);
        lineChartManager.values.add(yValues);
        lineChartManager.axesColor = Color.BLACK;
        lineChartManager.lablesColor = Color.BLACK;
        lineChartManager.setRenderer();
        lineChartView = lineChartManager.execute(mContext);
        // This follows execute(), so that the new chart is redrawn too.
        postInvalidate();
        // The chart fills the container in both directions.
        linearChartView.addView(lineChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    /**
     * The chart itself is redrawn only once one has been built.
     */
    public void postInvalidate(){
        // The redraws are posted, so this can be called off the main thread.
        temperatureChartView.postInvalidate();
        if(lineChartView != null) {
            lineChartView.postInvalidate();
        }
        linearChartView.postInvalidate();
    }
    /**
     * Returns the inflated root, which was built with no parent; the caller attaches it to its own
     * view hierarchy.
     */
    public View getView() {
        return temperatureChartView;
    }
    public int getTempYear() {
        return mYear;
    }
    /**
     * Only stores the year; the label and chart change on the next refresh().
     */
    public void setTempYear(int tempYear) {
        this.mYear = tempYear;
    }
    public int getTempMonth() {
        return mMonth;
    }
    /**
     * Only stores the month; call refresh() to update the label and reload data.
     */
    public void setTempMonth(int tempMonth) {
        this.mMonth = tempMonth;
    }
    public ImageView getImgNormal() {
        return imgNormal;
    }
    public ImageView getImgPregnancy() {
        return imgPregnancy;
    }
}
