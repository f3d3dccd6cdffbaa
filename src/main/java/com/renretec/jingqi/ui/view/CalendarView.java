/*
 * Shows a month calendar grid, or in short mode a single week row, whose cells are styled from
 * MenstrualHelper flags. initCalendaView builds a MonthDisplayHelper for the current month,
 * inflates the layout and gives the grid a CalendarAdapter that wraps mCellList. Each month change
 * replaces or moves mHelper. recalculate then refills the cell list and refreshes the adapter with
 * a helper reset. Taps select a cell and notify OnDayClickListener. Horizontal flings caught by
 * SimpleDirectionGestureDetector call previousMonth and nextMonth, which also notify
 * OnDateChangeListener.
 */
package com.renretec.jingqi.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretec.jingqi.util.MenstrualHelper;
import com.garderel.guanjia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {

	private MonthDisplayHelper mHelper;
	private Calendar mRightNow;
	private List<Cell> mCellList;
	private CalendarAdapter mAdapter;
	private MyGridView mGridView;
	private OnDayClickListener mOnDayClickListener;
	private OnDateChangeListener mOnDateChangeListener;
	/**
	 * Also read by CalendarAdapter through mCalendarView, which hides the record marker when it is
	 * set.
	 */
	private boolean mShortMode = false;

	public interface OnDayClickListener {
		public void onClick(CalendarView view, Cell cell, int year, int month, int day);
	}

	public interface OnDateChangeListener {
		public void onChange(CalendarView view);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute must be read before initCalendaView, which hides the week title and builds
		// a single row when it is set.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);
		mShortMode = a.getBoolean(R.styleable.CalendarView_shortMode, false);
		a.recycle();
		initCalendaView(attrs);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	private void initCalendaView(AttributeSet attrs) {
		mRightNow = Calendar.getInstance();
		// Weeks start on Monday. Months are 0-based, as in Calendar.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), Calendar.MONDAY);
		mCellList = new ArrayList<Cell>();
		// The adapter wraps mCellList itself, so initCells refills that list in place and a notify
		// is enough to redraw.
		mAdapter = new CalendarAdapter(getContext(), this, mCellList);
		LayoutInflater.from(getContext()).inflate(R.layout.view_calendar, this, true);
		setOrientation(VERTICAL);
		mGridView = (MyGridView) findViewById(R.id.calendar_gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// For leading or trailing cells, mYear and mMonth are those of the neighbouring
				// month, so the listener gets the actual date that was tapped.
				Cell item = (Cell) parent.getAdapter().getItem(position);
				mAdapter.setSelectDate(item.mYear, item.mMonth, item.mDayOfMonth);
				// false keeps the MenstrualHelper data, since only the selection highlight
				// changes.
				mAdapter.notifyDataSetChanged(false);
				if (mOnDayClickListener != null) {
					mOnDayClickListener.onClick(CalendarView.this, item, item.mYear, item.mMonth, item.mDayOfMonth);
				}
			}
		});
		if (mShortMode) {
			findViewById(R.id.week_title_root).setVisibility(View.GONE);
		}
		recalculate();
	}

	private void initCells() {
		mCellList.clear();
		int shownMonth = mHelper.getMonth();
		int shownYear = mHelper.getYear();
		if (mShortMode) {
			// Short mode builds only the week row holding mRightNow's day of month, giving 7 cells
			// instead of 42.
			int w = mHelper.getRowOf(mRightNow.get(Calendar.DAY_OF_MONTH));
			int[] n = mHelper.getDigitsForRow(w);
			for (int d = 0; d < 7; d++) {
				mCellList.add(getCell(shownYear, shownMonth, n[d], w, d));
			}
		} else {
			// Six rows of seven give 42 cells, which is enough for any month laid out from Monday.
			for (int w = 0; w < 6; w++) {
				int[] n = mHelper.getDigitsForRow(w);
				for (int d = 0; d < 7; d++) {
					mCellList.add(getCell(shownYear, shownMonth, n[d], w, d));
				}
			}
		}
	}

	/**
	 * Cells inside the shown month are marked as this month. Cells outside it are assigned to a
	 * neighbouring month according to their row.
	 */
	private Cell getCell(int shownYear, int shownMonth, int n, int w, int d) {
		Cell cell;
		if (mHelper.isWithinCurrentMonth(w, d)) {
			cell = new Cell(n, shownMonth, shownYear, true);
		} else {
			int year = shownYear;
			int month = shownMonth;
			// In a six-row grid, leading filler days sit only in row 0 and trailing ones from row
			// 4 on, so rows 0 to 2 mean the previous month. Example: with January shown (month 0),
			// a row 0 filler gets month -1, which wraps to 11 and moves the year back by one.
			if (w <= 2) {
				if (--month < 0) {
					month = 11;
					year--;
				}
				cell = new Cell(n, month, year, false, true);
			} else {
				// Same wrap going forward: December (11) plus one becomes month 0 of the next
				// year.
				if (++month > 11) {
					month = 0;
					year++;
				}
				cell = new Cell(n, month, year, false, false);
			}
		}
		return cell;
	}

	private void recalculate() {
		initCells();
		// true makes the adapter call MenstrualHelper.reset before the grid redraws for the new
		// dates.
		mAdapter.notifyDataSetChanged(true);
	}

	public void previousMonth() {
		mHelper.previousMonth();
		recalculate();
		if (mOnDateChangeListener != null) {
			mOnDateChangeListener.onChange(this);
		}
	}

	public void nextMonth() {
		mHelper.nextMonth();
		recalculate();
		if (mOnDateChangeListener != null) {
			mOnDateChangeListener.onChange(this);
		}
	}

	/**
	 * Builds a fresh helper for the current month. Unlike previousMonth and nextMonth, it does not
	 * call mOnDateChangeListener.
	 */
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), Calendar.MONDAY);
		recalculate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		mOnDayClickListener = listener;
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mOnDateChangeListener = listener;
	}

	/**
	 * Always passes true, so MenstrualHelper is reset before the grid redraws.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged(true);
	}

	public MenstrualHelper getMenstrualHelper() {
		return mAdapter.getMenstrualHelper();
	}

	private static class ViewHolder {
		TextView dateTextView;
		ImageView todayImageView;
		ImageView hasRecordImageView;
	}

	/**
	 * getView fills in mFlag only for this-month cells, so it holds the last drawn flag and stays
	 * 0 for cells outside the month.
	 */
	public static class Cell {
		public final int mDayOfMonth;
		public final int mYear;
		public final int mMonth;
		public final boolean mThisMonth;
		/**
		 * Only meaningful for cells outside the shown month: true for leading cells, false for
		 * trailing ones.
		 */
		public boolean mPreviousMonth;
		public int mFlag;

		public Cell(int dayOfMon, int month, int year, boolean thisMon) {
			mDayOfMonth = dayOfMon;
			mMonth = month;
			mYear = year;
			mThisMonth = thisMon;
		}

		public Cell(int dayOfMon, int month, int year, boolean thisMon, boolean previousMon) {
			mDayOfMonth = dayOfMon;
			mMonth = month;
			mYear = year;
			mThisMonth = thisMon;
			mPreviousMonth = previousMon;
		}

		public int getDayOfMonth() {
			return mDayOfMonth;
		}
	}

	private static class CalendarAdapter extends ArrayAdapter<Cell> {

		private LayoutInflater mLayoutInflater;
		private MenstrualHelper mMenstrualHelper;
		private int mTodayOfDay;
		private int mTodayOfMonth;
		private int mTodayOfYear;
		private int mSelectYear;
		private int mSelectMonth;
		private int mSelectDay;

		private CalendarView mCalendarView;
		private int mTextColorNormal;
		private int mTextColorSpecial;
		private int mTextcolorNotThisMonth;

		public CalendarAdapter(Context context, CalendarView calendarView, List<Cell> items) {
			super(context, 0, items);
			mLayoutInflater = LayoutInflater.from(context);
			mCalendarView = calendarView;
			mMenstrualHelper = new MenstrualHelper(context);
			Calendar cal = Calendar.getInstance();
			mTodayOfDay = cal.get(Calendar.DAY_OF_MONTH);
			mTodayOfMonth = cal.get(Calendar.MONTH);
			mTodayOfYear = cal.get(Calendar.YEAR);
			Resources resources = context.getResources();
			mTextColorNormal = resources.getColor(R.color.calendar_cell_text_normal);
			mTextColorSpecial = resources.getColor(R.color.calendar_cell_text_special);
			mTextcolorNotThisMonth = resources.getColor(R.color.calendar_cell_text_not_this_month);
		}

		/**
		 * Left empty so that only the boolean overload refreshes the grid; that overload reaches
		 * ArrayAdapter's version through super.
		 */
		@Override
		public void notifyDataSetChanged() {
		}

		public void notifyDataSetChanged(boolean resetHelperData) {
			if (resetHelperData) {
				mMenstrualHelper.reset();
			}
			super.notifyDataSetChanged();
		}

		public MenstrualHelper getMenstrualHelper() {
			return mMenstrualHelper;
		}

		public void setSelectDate(int year, int month, int day) {
			mSelectYear = year;
			mSelectMonth = month;
			mSelectDay = day;
		}

		/**
		 * Recycled cell views keep the previous cell's look, so every background, image and
		 * visibility is cleared before the new cell is styled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.view_calendar_cell, null);
				vh = new ViewHolder();
				vh.dateTextView = (TextView) view.findViewById(R.id.calendar_cell_date);
				vh.todayImageView = (ImageView) view.findViewById(R.id.calendar_cell_today);
				vh.hasRecordImageView = (ImageView) view.findViewById(R.id.calendar_cel_has_record);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			Cell item = getItem(position);
			vh.dateTextView.setBackgroundResource(0);
			vh.dateTextView.setText(String.valueOf(item.mDayOfMonth));
			vh.todayImageView.setImageResource(0);
			vh.todayImageView.setBackgroundResource(0);
			vh.todayImageView.setVisibility(View.GONE);
			vh.hasRecordImageView.setVisibility(View.GONE);
			if (item.mThisMonth) {
				int flag;
				Calendar calendar = Calendar.getInstance();
				calendar.set(item.mYear, item.mMonth, item.mDayOfMonth, 0, 0, 0);
				flag = mMenstrualHelper.getMenstrualFlag(calendar.getTime());
				item.mFlag = flag;
				// Bits are tested in the order 1, 4, 2 and the first match picks the background.
				// Example: flag 6 has bits 4 and 2 and draws calendar_cell_pailuanri.
				if ((flag & 1) != 0) {
					vh.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
					vh.dateTextView.setTextColor(mTextColorSpecial);
				} else if ((flag & 4) != 0) {
					vh.dateTextView.setBackgroundResource(R.drawable.calendar_cell_pailuanri);
					vh.dateTextView.setTextColor(mTextColorSpecial);
				} else if ((flag & 2) != 0) {
					vh.dateTextView.setBackgroundResource(R.drawable.calendar_cell_weixianqi);
					vh.dateTextView.setTextColor(mTextColorSpecial);
				} else {
					vh.dateTextView.setBackgroundResource(0);
					vh.dateTextView.setTextColor(mTextColorNormal);
				}
				// The bit 0x10 record marker is never shown in short mode.
				if (!mCalendarView.mShortMode && (flag & 0x10) != 0) {
					vh.hasRecordImageView.setVisibility(View.VISIBLE);
				}
				if (isToday(item)) {
					// The today image follows the same priority, with bit 1 first; bits 4 and 2
					// share one image.
					if ((flag & 1) != 0) {
						vh.todayImageView.setImageResource(R.drawable.calendar_today_menstruate);
					} else if ((flag & 4) != 0 || (flag & 2) != 0) {
						vh.todayImageView.setImageResource(R.drawable.calendar_today_ovulation);
					} else {
						vh.todayImageView.setImageResource(R.drawable.calendar_today_normal);
					}
					vh.todayImageView.setVisibility(View.VISIBLE);
				}
				// The selected cell reuses the today image view with a focused background, so a
				// selected today shows both the image and the background.
				if (item.mYear == mSelectYear && item.mMonth == mSelectMonth && item.mDayOfMonth == mSelectDay) {
					vh.todayImageView.setVisibility(View.VISIBLE);
					vh.todayImageView.setBackgroundResource(R.drawable.calendar_cell_bg_focused);
				}
			} else {
				// Cells of neighbouring months skip the flag lookup and all markers and only get
				// the not-this-month text colour.
				vh.dateTextView.setTextColor(mTextcolorNotThisMonth);
			}
			return view;
		}

		/**
		 * Compares against the date captured in the adapter's constructor.
		 */
		private boolean isToday(Cell item) {
			return item.mDayOfMonth == mTodayOfDay && item.mMonth == mTodayOfMonth && item.mYear == mTodayOfYear;
		}
	}

	// support scroll(fling) to select previous or next month

	private SimpleDirectionGestureDetector mGestureDetector = new SimpleDirectionGestureDetector(getContext(), new SimpleDirectionGestureDetector.OnDirectionListener() {
		@Override
		public boolean onUp() {
			return false;
		}

		@Override
		public boolean onRight() {
			previousMonth();
			return true;
		}

		@Override
		public boolean onLeft() {
			nextMonth();
			return true;
		}

		@Override
		public boolean onDown() {
			return false;
		}
	});

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Passing touch events to the detector here lets a horizontal fling over the grid change
		// the month. Returning true takes that gesture away from the grid's item click handling.
		return mGestureDetector.onTouchEvent(ev) ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGestureDetector.onTouchEvent(ev) ? true : super.onTouchEvent(ev);
	}
}
