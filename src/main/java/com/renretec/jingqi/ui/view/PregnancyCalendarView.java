/*
 * Shows a Monday-first month grid, or a single week row in short mode, with a highlighted date
 * range and a selected day, and pages months on horizontal flings. Callers set the range bounds,
 * the start year and month and the baby-plan flag, then call initCalendaView, which copies those
 * values into a MonthDisplayHelper and the adapter and inflates the layout. initCells fills the
 * cell list the adapter shares, and the adapter renders each Cell. Paging and goToday move or
 * replace the helper and rebuild that list. Day taps update the adapter's selection and reach the
 * day listener, while paging reaches the date-change listener.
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

public class PregnancyCalendarView extends LinearLayout {

	private OnDayClickListener mOnDayClickListener;
	private OnDateChangeListener mOnDateChangeListener;

	private MyGridView mGridView;
	private CalendarAdapter mAdapter;
	private List<Cell> mCellList;

	private MonthDisplayHelper mHelper;
	/**
	 * Captured in initCalendaView; short mode uses only its day-of-month to choose which week row
	 * to show.
	 */
	private Calendar mRightNow;
	/**
	 * Read from the CalendarView shortMode XML attribute in the two-argument constructor; defaults
	 * to false.
	 */
	private boolean mShortMode = false;
	private AttributeSet attrs;

	/**
	 * 月经期年份最小值
	 */
	private int minYear;
	/**
	 * 月经期月份最小值
	 */
	private int minMonth;
	/**
	 * 月经期日的最小值
	 */
	private int minDay;
	/**
	 * 月经期年份最大值
	 */
	private int maxYear;
	/**
	 * 月经期月份最大值
	 */
	private int maxMonth;
	/**
	 * 月经期日最大值
	 */
	private int maxDay;

	/**
	 * 当前日历的Year
	 */
	private int mYear;

	/**
	 * 当前日历的Month
	 */
	private int mMonth;
	/**
	 * 当前日历的Day
	 */
	private int mDay;
	/**
	 * 是否是备孕模式
	 */
	private boolean isBabyPlan;

	/**
	 * 设置特殊年minYear
	 * 
	 * @param minYear
	 *            特殊年minYear
	 */
	public void setMinYear(int minYear) {
		// The six min/max setters only store values; initCalendaView copies them into the adapter
		// once, so values set after that call do not change the highlighting. Months here are
		// 1-based, because the adapter compares them with minMonth - 1.
		this.minYear = minYear;
	}

	/**
	 * 设置特殊月minMonth
	 * 
	 * @param minMonth
	 *            特殊月minMonth
	 */
	public void setMinMonth(int minMonth) {
		this.minMonth = minMonth;
	}

	/**
	 * 特殊月minDay
	 * 
	 * @param minDay
	 */
	public void setMinDay(int minDay) {
		this.minDay = minDay;
	}

	/**
	 * 特殊年maxYear
	 * 
	 * @param maxYear
	 */
	public void setMaxYear(int maxYear) {
		this.maxYear = maxYear;
	}

	/**
	 * 特殊月maxMonth
	 * 
	 * @param maxMonth
	 */
	public void setMaxMonth(int maxMonth) {
		this.maxMonth = maxMonth;
	}

	/**
	 * 特殊日maxDay
	 * 
	 * @param maxDay
	 */
	public void setMaxDay(int maxDay) {
		this.maxDay = maxDay;
	}

	/**
	 * 设置当前日历的year
	 * 
	 * @param year
	 *            当前日历的year
	 */
	public void setYear(int year) {
		this.mYear = year;
	}

	/**
	 * 设置当前日历的month
	 * 
	 * @param month
	 *            当前日历的month
	 */
	public void setMonth(int month) {
		// Read only by initCalendaView and passed to the MonthDisplayHelper constructor, so it is
		// 0-based like Calendar.MONTH, as in goToday. This differs from the 1-based min/max
		// months.
		this.mMonth = month;
	}

	/**
	 * 设置当前日历的day
	 * 
	 * @param day
	 *            当前日历的day
	 */
	public void setDay(int day) {
		this.mDay = day;
	}

	/**
	 * 设置是否是备孕模式
	 * 
	 * @param isBabyPlan
	 *            是否是备孕模式
	 */
	public void setBabyPlan(boolean isBabyPlan) {
		this.isBabyPlan = isBabyPlan;
	}

	/**
	 * Field initializers run after the super constructor, so getContext() is already set here. A
	 * right fling pages back and a left fling pages forward. Vertical flings return false, so they
	 * are not consumed.
	 */
	private SimpleDirectionGestureDetector mGestureDetector = new SimpleDirectionGestureDetector(
			getContext(),
			new SimpleDirectionGestureDetector.OnDirectionListener() {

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

	public PregnancyCalendarView(Context context) {
		this(context, null);
	}

	public PregnancyCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CalendarView);
		mShortMode = a.getBoolean(R.styleable.CalendarView_shortMode, false);
		// The TypedArray must be recycled once shortMode has been read.
		a.recycle();
		this.attrs = attrs;
	}

	/**
	 * Expects the setters to have been called first and to be called once, since it inflates
	 * view_calendar into this view and builds a new adapter from the current field values.
	 */
	public void initCalendaView() {
		mRightNow = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(mYear, mMonth,
				Calendar.MONDAY);
		mCellList = new ArrayList<Cell>();
		// The adapter wraps the same list that initCells clears and refills, so refilling the list
		// and notifying the adapter is how the grid changes.
		mAdapter = new CalendarAdapter(getContext(), this, mCellList,
				isBabyPlan);
		mAdapter.setMinDate(minYear, minMonth, minDay);
		mAdapter.setMaxDate(maxYear, maxMonth, maxDay);
		LayoutInflater.from(getContext()).inflate(R.layout.view_calendar, this,
				true);
		setOrientation(LinearLayout.VERTICAL);
		mGridView = (MyGridView) findViewById(R.id.calendar_gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cell cell = (Cell) parent.getAdapter().getItem(position);
				mAdapter.setSelectDate(cell.mYear, cell.mMonth,
						cell.mDayOfMonth);
				// Passing false keeps the MenstrualHelper state, because only the selection
				// changed, not the month.
				mAdapter.notifyDataSetChanged(false);
				if (mOnDayClickListener != null) {
					mOnDayClickListener.onClick(PregnancyCalendarView.this,
							cell, cell.mYear, cell.mMonth, cell.mDayOfMonth);
				}
			}
		});
		if (mShortMode) {
			// Short mode hides the week title row.
			findViewById(R.id.week_title_root).setVisibility(View.GONE);
		}
		recalculate();
	}

	private void initCells() {
		mCellList.clear();
		int month = mHelper.getMonth();
		int year = mHelper.getYear();
		int dayOfMonth;
		Cell cell;
		if (mShortMode) {
			// Picks the row in which today's day number falls within the displayed month. For
			// example, if today is the 15th and the 15th sits in row 2, only those seven cells are
			// built.
			int weekIndex = mHelper.getRowOf(mRightNow.get(Calendar.DATE));
			int[] days = mHelper.getDigitsForRow(weekIndex);
			for (int i = 0; i < 7; i++) {
				dayOfMonth = days[i];
				cell = getCell(year, month, dayOfMonth, weekIndex, i);
				mCellList.add(cell);
			}

		} else {
			// Six rows of seven give 42 cells, enough for any month laid out from Monday.
			for (int weekIndex = 0; weekIndex < 6; weekIndex++) {
				int[] days = mHelper.getDigitsForRow(weekIndex);
				for (int i = 0; i < 7; i++) {
					dayOfMonth = days[i];
					cell = getCell(year, month, dayOfMonth, weekIndex, i);
					mCellList.add(cell);
				}
			}
		}
	}

	private Cell getCell(int year, int month, int dayOfMonth, int weekIndex,
			int positionInWeek) {
		Cell cell;
		if (mHelper.isWithinCurrentMonth(weekIndex, positionInWeek)) {
			cell = new Cell(dayOfMonth, month, year, true);
		} else {
			// Out-of-month days in rows 0–2 are treated as leading days of the previous month, and
			// later rows as trailing days of the next month. Example: for January 2024, month 0
			// becomes -1 and wraps to 11 with the year 2023.
			if (weekIndex <= 2) {
				if (--month < 0) {
					month = 11;
					year--;
				}
				cell = new Cell(dayOfMonth, month, year, false, true);
			} else {
				if (++month > 11) {
					month = 0;
					year++;
				}
				cell = new Cell(dayOfMonth, month, year, false, false);
			}
		}
		return cell;
	}

	private void recalculate() {
		initCells();
		// Passing true resets the MenstrualHelper, because the visible month changed.
		mAdapter.notifyDataSetChanged(true);
	}

	/**
	 * Moves the helper first so that initCells and the listener see the new month.
	 */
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
	 * Replaces the helper with one for the current month. Unlike previousMonth and nextMonth, it
	 * fires no date-change callback, and mYear and mMonth are left unchanged.
	 */
	public void goToday() {
		Calendar calendar = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), Calendar.MONDAY);
		recalculate();
	}

	/**
	 * Reports the helper's year and month, which follow paging; the month is 0-based.
	 */
	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void setOnDayClickListener(OnDayClickListener l) {
		mOnDayClickListener = l;
	}

	public void setOnDateChangeListener(OnDateChangeListener l) {
		mOnDateChangeListener = l;
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged(true);
	}

	public MenstrualHelper getMenstrualHelper() {
		return mAdapter.getMenstrualHelper();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts the event when the detector reports a handled fling, so the grid does not
		// also treat the swipe as a tap; otherwise normal dispatch applies.
		return mGestureDetector.onTouchEvent(ev) ? true : super
				.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) ? true : super
				.onTouchEvent(event);
	}

	/**
	 * One grid slot. The month is 0-based, and mThisMonth decides whether the adapter draws the
	 * day or hides it.
	 */
	public static class Cell {
		public final int mDayOfMonth;
		public final int mMonth;
		public final int mYear;
		public final boolean mThisMonth;
		/**
		 * Set only by the five-argument constructor: true for leading days of the previous month,
		 * false for trailing days.
		 */
		public boolean mPreviousMonth;
		public int mFlag;

		public Cell(int dayOfMon, int month, int year, boolean thisMon) {
			mDayOfMonth = dayOfMon;
			mMonth = month;
			mYear = year;
			mThisMonth = thisMon;
		}

		public Cell(int dayOfMon, int month, int year, boolean thisMon,
				boolean previousMon) {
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

	public interface OnDayClickListener {
		void onClick(PregnancyCalendarView calendarView, Cell cell, int year,
				int month, int date);

	}

	public interface OnDateChangeListener {
		void onChange(PregnancyCalendarView calendarView);
	}

	private static class CalendarAdapter extends ArrayAdapter<Cell> {

		private LayoutInflater mLayoutInflater;
		private MenstrualHelper mMenstrualHelper;

		private int mSelectYear;
		private int mSelectMonth;
		private int mSelectDay;
		/**
		 * 月经期年份最小值
		 */
		private int minYear;
		/**
		 * 月经期月份最小值
		 */
		private int minMonth;
		/**
		 * 月经期日的最小值
		 */
		private int minDay;
		/**
		 * 月经期年份最大值
		 */
		private int maxYear;
		/**
		 * 月经期月份最大值
		 */
		private int maxMonth;
		/**
		 * 月经期日最大值
		 */
		private int maxDay;

		/**
		 * 是否是备孕模式
		 */
		private boolean isBabyPlan;

		@SuppressWarnings("deprecation")
		public CalendarAdapter(Context context,
				PregnancyCalendarView calendarView, List<Cell> objects,
				boolean isBabyPlan) {
			// Resource 0 is passed because getView inflates its own cell layout.
			super(context, 0, objects);
			mLayoutInflater = LayoutInflater.from(context);
			mMenstrualHelper = new MenstrualHelper(context);
			Resources resources = context.getResources();
			mTextColorNormal = resources.getColor(R.color.calendar_cell_text_normal);
			mTextColorSpecial = resources.getColor(R.color.calendar_cell_text_special);
			mTextcolorNotThisMonth = resources.getColor(R.color.calendar_cell_text_not_this_month);
			this.isBabyPlan = isBabyPlan;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The view holder stores the looked-up children so recycled views skip findViewById.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.view_calendar_cell, null);
				holder = new ViewHolder();
				holder.dateTextView = (TextView) convertView.findViewById(R.id.calendar_cell_date);
				holder.todayImageView = (ImageView) convertView.findViewById(R.id.calendar_cell_today);
				holder.hasRecordImageView = (ImageView) convertView.findViewById(R.id.calendar_cel_has_record);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/**
			 * 每个cell的内容
			 */
			Cell cell = getItem(position);

			// Every styling property is reset first, because a recycled view would otherwise keep
			// the previous cell's highlight or visibility.
			holder.dateTextView.setBackgroundResource(0);
			holder.dateTextView.setText(String.valueOf(cell.mDayOfMonth));
			holder.todayImageView.setImageResource(0);
			holder.todayImageView.setBackgroundResource(0);
			holder.todayImageView.setVisibility(View.GONE);
			holder.hasRecordImageView.setVisibility(View.GONE);

			// 是否是这个月的
			if (cell.mThisMonth) {
				convertView.setVisibility(View.VISIBLE);
				holder.dateTextView.setTextColor(mTextColorNormal);
				// Outside baby-plan mode the selected day is also highlighted. The start month is
				// marked from minDay to its end, and the end month from day 1 to maxDay; when both
				// are one month, only minDay to maxDay. Months between them get no mark.
				if (!isBabyPlan) {
					// 选择的date
					if (cell.mYear == mSelectYear && cell.mMonth == mSelectMonth
							&& cell.mDayOfMonth == mSelectDay) {
						// The selection month comes from a Cell, so it is 0-based, unlike the
						// min/max bounds.
						holder.todayImageView.setVisibility(View.VISIBLE);
						holder.todayImageView
								.setBackgroundResource(R.drawable.calendar_cell_bg_focused);
					}
					// The minMonth - 1 tests match the 1-based bounds to the 0-based cell month:
					// minMonth 3 matches cell.mMonth 2. sameMonth makes each test also check the
					// other bound, so min 5 and max 9 in one month mark days 5 to 9.
					boolean sameMonth = minYear == maxYear && minMonth == maxMonth;
					// 开始的date
					if (cell.mYear == minYear && cell.mMonth == minMonth - 1
							&& cell.mDayOfMonth >= minDay
							&& (!sameMonth || cell.mDayOfMonth <= maxDay)) {
						holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
						holder.dateTextView.setTextColor(mTextColorSpecial);
					}
					// 结束的date
					if (cell.mYear == maxYear && cell.mMonth == maxMonth - 1
							&& cell.mDayOfMonth <= maxDay
							&& (!sameMonth || cell.mDayOfMonth >= minDay)) {
						holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
						holder.dateTextView.setTextColor(mTextColorSpecial);
					}
				} else {
					// 备孕模式
					if (minYear == maxYear && minMonth == maxMonth) {// 开始的时间和结束的时间在同一个月内
						// Start and end fall in the same month, so both bounds apply to the same
						// cells.
						if (cell.mYear == minYear
								&& cell.mMonth == minMonth - 1
								&& cell.mDayOfMonth >= minDay
								&& cell.mDayOfMonth <= maxDay) {
							holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
							holder.dateTextView.setTextColor(mTextColorSpecial);
						}
					} else if (minYear == maxYear && minMonth < maxMonth) { // 同年不同月
						// 开始的date
						if (cell.mYear == minYear && cell.mMonth == minMonth - 1
								&& cell.mDayOfMonth >= minDay) {
							// Same year but different months. The end test uses minYear, which
							// equals maxYear in this branch.
							holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
							holder.dateTextView.setTextColor(mTextColorSpecial);
						}
						// 结束的date
						if (cell.mYear == minYear && cell.mMonth == maxMonth - 1
								&& cell.mDayOfMonth <= maxDay) {
							holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
							holder.dateTextView.setTextColor(mTextColorSpecial);
						}

					} else {
						// 开始的date
						if (cell.mYear == minYear && cell.mMonth == minMonth - 1
								&& cell.mDayOfMonth >= minDay) {
							// The remaining cases are different years, or the same year with
							// minMonth greater than maxMonth. The start and end months are marked
							// independently.
							holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
							holder.dateTextView.setTextColor(mTextColorSpecial);
						}
						// 结束的date
						if (cell.mYear == maxYear && cell.mMonth == maxMonth - 1
								&& cell.mDayOfMonth <= maxDay) {
							holder.dateTextView.setBackgroundResource(R.drawable.calendar_cell_yuejingqi);
							holder.dateTextView.setTextColor(mTextColorSpecial);
						}
					}
				}
			} else {
				holder.dateTextView.setTextColor(mTextcolorNotThisMonth);
				// INVISIBLE rather than GONE keeps the slot, so the seven columns stay aligned.
				convertView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void notifyDataSetChanged(boolean needRecalculatePeriod) {
			if (needRecalculatePeriod) {
				// Clears the MenstrualHelper's state before the redraw when the caller asks for
				// the period to be recalculated.
				mMenstrualHelper.reset();
			}
			super.notifyDataSetChanged();
		}

		public MenstrualHelper getMenstrualHelper() {
			return mMenstrualHelper;
		}

		/**
		 * Only stores the date; the caller must notify the adapter for the highlight to move.
		 */
		public void setSelectDate(int year, int month, int date) {
			mSelectYear = year;
			mSelectMonth = month;
			mSelectDay = date;
		}

		/**
		 * 设置特殊Date的最小值
		 * 
		 * @param year
		 */
		public void setMinDate(int year, int month, int date) {
			this.minYear = year;
			this.minMonth = month;
			this.minDay = date;
		}

		/**
		 * 设置特殊Date的最大值
		 * 
		 * @param year
		 */
		public void setMaxDate(int year, int month, int date) {
			this.maxYear = year;
			this.maxMonth = month;
			this.maxDay = date;
		}

		/**
		 * Colours are resolved once in the constructor and reused for each cell.
		 */
		private int mTextColorNormal;
		private int mTextColorSpecial;
		private int mTextcolorNotThisMonth;

	}

	private static class ViewHolder {
		TextView dateTextView;
		ImageView todayImageView;
		ImageView hasRecordImageView;
	}

}
