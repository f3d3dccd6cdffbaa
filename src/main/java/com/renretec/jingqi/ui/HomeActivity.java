/*
 * Home tab showing the current month, a cycle calendar, days to the next period and to ovulation,
 * four index ratings, a short horoscope line and an ad banner. onCreate wires the views in
 * setupViews, then setupData fills them through setupJingqiData. That method asks the calendar's
 * MenstrualHelper about today and picks one Zhishu entry from one of four parsed lists. The chosen
 * entry is kept in mZhishu, drives the rating bars, and is passed to the detail screen when an
 * index row is tapped. Resumes after the first redraw the calendar and recompute this data.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.kyview.AdViewLayout;
import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Zhishu;
import com.renretec.jingqi.ui.view.CalendarView;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.MenstrualHelper;
import com.renretec.jingqi.util.StringUtil;
import com.garderel.guanjia.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseHeaderActivity {
	
	/**
	 * True from onCreate until the first onResume, so that resume does not recompute data that
	 * setupData has just filled.
	 */
	private boolean mFirstEnter;
    
	private RatingBar mZhishuShouyunRatingBar;
	private RatingBar mZhishuJianfeiRatingBar;
	private RatingBar mZhishuMeijiRatingBar;
	private RatingBar mZhishuShentiRatingBar;
	private View mZhishuShouyunRootView;
	private View mZhishuJianfeiRootView;
	private View mZhishuMeijiRootView;
	private View mZhishuShentiRootView;
	
	private TextView mNextJingqiTextView;
	private TextView mNextPailuanqiTextView;
	
	private TextView mXingzuoTextView;
    
    private CalendarView mCalendarView;
    
    /**
     * Captured once when the activity is created and never reassigned; every date query on this
     * screen uses it.
     */
    private Date mToday = new Date();
    
    /**
     * Set by setupJingqiData. If the chosen list is null or empty it keeps its earlier value, or
     * stays null on the first pass, and that value is what the index rows pass on.
     */
    private Zhishu mZhishu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
        
        mFirstEnter = true;
        
		setupViews();
        setupData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Skips the first resume right after onCreate. Later resumes redraw the calendar and
		// the summary.
		if (!mFirstEnter) {
	        mCalendarView.notifyDataSetChanged();
	        
	        setupJingqiData();
		} else {
            mFirstEnter = false;
		}
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		
		getTitleTextView().setText(R.string.app_name);
		
		((TextView) findViewById(R.id.date_txt)).setText(DateUtil.format(mToday, "yyyy年MM月"));
		
		findViewById(R.id.add_record_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AddRecordActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		
		mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
		// A tap on any day switches the parent tab host to tab 1 and also clicks that tab's
		// indicator, running its listener. Both casts require this activity to be hosted in
		// MainActivity.
		mCalendarView.setOnDayClickListener(new CalendarView.OnDayClickListener() {
			@Override
			public void onClick(CalendarView view, CalendarView.Cell cell, int year, int month, int dayOfMonth) {
				((MainActivity) getParent()).mTabWidget.setCurrentTab(1);
				((MainActivity) getParent()).mTabWidget.getChildAt(1).performClick();
			}
		});
		
		mNextJingqiTextView = (TextView) findViewById(R.id.next_yuejingqi_txt);
		mNextPailuanqiTextView = (TextView) findViewById(R.id.next_pailuanqi_txt);
		
		mXingzuoTextView = (TextView) findViewById(R.id.xingzuo_txt);
		
		// One listener serves all four rows. The view id picks extra_type 1 to 3, and any other
		// id, here zhishu_shenti_root, gets 4.
		View.OnClickListener onZhishuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ZhiShuActivity.class);
				// mZhishu is read at click time, so the detail screen gets the entry from the
				// latest setupJingqiData run.
				intent.putExtra("extra_data", mZhishu);
				switch (v.getId()) {
				case R.id.zhishu_shouyun_root:
					intent.putExtra("extra_type", 1);
					break;
				case R.id.zhishu_jianfei_root:
					intent.putExtra("extra_type", 2);
					break;
				case R.id.zhishu_meiji_root:
					intent.putExtra("extra_type", 3);
					break;
				default:
					intent.putExtra("extra_type", 4);
					break;
				}
				v.getContext().startActivity(intent);
			}
		};
		mZhishuShouyunRootView = findViewById(R.id.zhishu_shouyun_root);
		mZhishuShouyunRootView.setOnClickListener(onZhishuClickListener);
		
		mZhishuJianfeiRootView = findViewById(R.id.zhishu_jianfei_root);
		mZhishuJianfeiRootView.setOnClickListener(onZhishuClickListener);
		
		mZhishuMeijiRootView = findViewById(R.id.zhishu_meiji_root);
		mZhishuMeijiRootView.setOnClickListener(onZhishuClickListener);
		
		mZhishuShentiRootView = findViewById(R.id.zhishu_shenti_root);
		mZhishuShentiRootView.setOnClickListener(onZhishuClickListener);
		
		mZhishuShouyunRatingBar = (RatingBar)findViewById(R.id.zhishu_shouyun_ratingbar);
		mZhishuJianfeiRatingBar = (RatingBar)findViewById(R.id.zhishu_jianfei_ratingbar);
		mZhishuMeijiRatingBar = (RatingBar)findViewById(R.id.zhishu_meiji_ratingbar);
		mZhishuShentiRatingBar = (RatingBar)findViewById(R.id.zhishu_shenti_ratingbar);

		//星座运势
		mXingzuoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//进入运势部分。
				Intent intent = new Intent(HomeActivity.this, HoroscopeActivity.class);
				intent.putExtra("home_input", "home");
				startActivity(intent);
			}
		});

		final LinearLayout adRootView = (LinearLayout) findViewById(R.id.ad_root);

		LinearLayout.LayoutParams guoheAdLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		AdViewLayout adViewLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
		adRootView.addView(adViewLayout,guoheAdLayout);
		adRootView.invalidate();
	}
	
	/**
	 * Data setup is only the cycle summary; later refreshes from onResume call setupJingqiData
	 * directly.
	 */
	@Override
	protected void setupData() {
        setupJingqiData();
	}
	
	/**
	 * Must run after setupViews because it reads mCalendarView and the text and rating views.
	 * Today's flag bits pick the list. Bit 1 is checked first and uses the period list, indexed by
	 * days since the period began. Bits 2 or 4 use the ovulation list, indexed by days since that
	 * window began. Otherwise one of two safe-period lists is used.
	 */
	private void setupJingqiData() {
        
        MenstrualHelper helper = mCalendarView.getMenstrualHelper();
        int todayFlag = helper.getMenstrualFlag(mToday);

        //距下次经期、排卵期的天数
        int nextJingqiDay = helper.getNextMenstrualIntervalDay(mToday);
        int nextPailuanqiDay = helper.getNextPailuanqiIntervalDay(mToday);
        mNextJingqiTextView.setText(String.valueOf(nextJingqiDay));
        mNextPailuanqiTextView.setText(String.valueOf(nextPailuanqiDay));
        
        int day;
        if ((todayFlag & 1) != 0) {
            day = helper.getMenstrualBeginIntervalDay(mToday);
            ArrayList<Zhishu> zhishuList = ApiParser.getZhishuJingqiList(this);
            if (zhishuList != null && zhishuList.size() > 0) {
                // The index is clamped to the last entry, and day is treated as 1-based. With 5
                // entries and day 7, min(5, 7) - 1 gives position 4; day 1 gives position 0.
                mZhishu = zhishuList.get(Math.min(zhishuList.size(), day) - 1);
            }
        } else if ((todayFlag & 2) != 0 || (todayFlag & 4) != 0) {
            day = helper.getPailuanqiBeginIntervalDay(mToday);
            ArrayList<Zhishu> zhishuList = ApiParser.getZhishuPailuanqiList(this);
            if (zhishuList != null && zhishuList.size() > 0) {
                mZhishu = zhishuList.get(Math.min(zhishuList.size(), day) - 1);
            }
        } else {
            // When the next period is nearer, the before list is indexed by days to the next
            // period. Otherwise the after list is used.
            if (nextJingqiDay < nextPailuanqiDay) {
                ArrayList<Zhishu> zhishuList = ApiParser.getZhishuAnquanqiBeforeList(this);
                if (zhishuList != null && zhishuList.size() > 0) {
                    // Example: 6 days to the next period with 10 entries picks position 5.
                    mZhishu = zhishuList.get(Math.min(zhishuList.size(), nextJingqiDay) - 1);
                }
            } else {
                // Counts toward ovulation: 3 days away gives day 1, 2 days gives 2, 1 day gives 3,
                // and anything 3 or more days away is floored to 1.
                day = Math.max(1, 4 - nextPailuanqiDay);
                ArrayList<Zhishu> zhishuList = ApiParser.getZhishuAnquanqiAfterList(this);
                if (zhishuList != null && zhishuList.size() > 0) {
                    mZhishu = zhishuList.get(Math.min(zhishuList.size(), day) - 1);
                }
            }
        }
        
        // With no entry the bars are left untouched and keep their earlier ratings.
        if (mZhishu != null) {
            mZhishuShouyunRatingBar.setRating(mZhishu.mShouyunRating);
            mZhishuJianfeiRatingBar.setRating(mZhishu.mJianfeiRating);
            mZhishuMeijiRatingBar.setRating(mZhishu.mMeijiRating);
            mZhishuShentiRatingBar.setRating(mZhishu.mShentiRating);
        }
        
        // When Info is null the horoscope line keeps its previous text. The stored constellation
        // id is remapped inside the helper.
        Info info = getLehoApplication().getInfo();
        if (info != null) {
        	//显示当日星座运势摘要
        	mXingzuoTextView.setText(Helpers.getTodayXingzhuoYunshi(this, info.mConstellation));
        }
	}
	
	/**
	 * Lists the four indices of one Zhishu, each with a title, a title color, abbreviated content
	 * and one colored rating bar.
	 */
	private static class ZhishuAdapter extends BaseAdapter<Object> {
		
		private Zhishu mZhishu;
		private Resources mResources;

		public ZhishuAdapter(Context context, List<Object> objects, Zhishu zhishu) {
			super(context, objects);
			mZhishu = zhishu;
			mResources = context.getResources();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so all four bars are hidden first and only the one for this
			// position is shown again. Without this, a reused row could show two bars.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.zhishu_item, null);
			}
			
			TextView titleTextView = (TextView) convertView.findViewById(R.id.title_txt);
			TextView contentTextView = (TextView) convertView.findViewById(R.id.content_txt);
			RatingBar rbRed = (RatingBar) convertView.findViewById(R.id.ratingbar_red);
			RatingBar rbBlue = (RatingBar) convertView.findViewById(R.id.ratingbar_blue);
			RatingBar rbYellow = (RatingBar) convertView.findViewById(R.id.ratingbar_yellow);
			RatingBar rbGreen = (RatingBar) convertView.findViewById(R.id.ratingbar_green);
			
			rbRed.setVisibility(View.INVISIBLE);
			rbBlue.setVisibility(View.INVISIBLE);
			rbYellow.setVisibility(View.INVISIBLE);
			rbGreen.setVisibility(View.INVISIBLE);
			
			// Positions 0, 1 and 2 each have their own title, color, content field and bar. Any
			// other position, which with a count of four is only 3, takes the last branch.
			if (position == 0) {
				titleTextView.setText("受孕指数：");
				titleTextView.setTextColor(mResources.getColor(R.color.zhishu_shouyun_txt));
				contentTextView.setText(abbreviate(mZhishu.mShouyunContent));
				rbRed.setRating(mZhishu.mShouyunRating);
				rbRed.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				titleTextView.setText("减肥指数：");
				titleTextView.setTextColor(mResources.getColor(R.color.zhishu_jianfei_txt));
				contentTextView.setText(abbreviate(mZhishu.mJianfeiContent));
				rbBlue.setRating(mZhishu.mJianfeiRating);
				rbBlue.setVisibility(View.VISIBLE);
			} else if (position == 2) {
				titleTextView.setText("美肌指数：");
				titleTextView.setTextColor(mResources.getColor(R.color.zhishu_meiji_txt));
				contentTextView.setText(abbreviate(mZhishu.mMeijiContent));
				rbYellow.setRating(mZhishu.mMeijiRating);
				rbYellow.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setText("身体指数：");
				titleTextView.setTextColor(mResources.getColor(R.color.zhishu_shenti_txt));
				contentTextView.setText(abbreviate(mZhishu.mShentiContent));
				rbGreen.setRating(mZhishu.mShentiRating);
				rbGreen.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		/**
		 * Every row's content is cut with the same 80-char limit.
		 */
		private String abbreviate(String text) {
			return StringUtil.abbreviate(text, 80);
		}
		
		/**
		 * Fixed at four rows whatever list was passed to the constructor, so getView only sees
		 * positions 0 to 3.
		 */
		@Override
		public int getCount() {
			return 4;
		}
		
		/**
		 * Returns the entry given to the constructor, which is the same one getView reads.
		 */
		public Zhishu getZhishu() {
			return mZhishu;
		}

	}
}
