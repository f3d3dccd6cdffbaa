/*
 * Robolectric tests that drive CalendarActivity through its views, the way a user would. Each test
 * first saves cycles and records through DatabaseHelper and the TestSupport helpers, then builds
 * the activity and keeps it in mActivity. cell() turns the calendar to a day's month with the
 * arrow buttons and finds that day's grid cell, and tap() clicks it as a grid item. The assertions
 * check cell colours and marks, month titles after arrows and swipes, the day detail texts, and
 * the intents that clicks start. deleteRecordOf() goes into AddRecordActivity and hands its result
 * back, so the second test can check the prompt to set up again.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.model.YiJi;
import com.renretec.jingqi.ui.view.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * Each test builds its own activity after saving its data, so the first render already shows
     * that data.
     */
    private CalendarActivity mActivity;

    private CalendarView calendar() {
        return (CalendarView) mActivity.findViewById(R.id.calendar_view);
    }

    /**
     * Looks the view up on every call, so it reads text that earlier clicks have changed.
     */
    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Calendar.MONTH is zero-based, so the +1 turns index 0 into "1月".
     */
    private static String title(Calendar c) {
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    private static Calendar calendarOf(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTime(day(offset));
        return c;
    }

    /** Turns to the day's month with the arrow buttons and returns the day's cell. */
    private View cell(int offset) {
        Calendar c = calendarOf(offset);
        // Counts months as one number so the loop can step across year ends: December of year Y is
        // Y*12+11 and January of Y+1 is Y*12+12, one apart.
        int target = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
        // Each arrow click should move the calendar by one month, and the direction is chosen
        // again on every step.
        while (calendar().getYear() * 12 + calendar().getMonth() != target) {
            boolean forward = calendar().getYear() * 12 + calendar().getMonth() < target;
            mActivity.findViewById(forward ? R.id.next_button : R.id.previous_button).performClick();
        }
        // Runs posted main-thread work so the grid shows the month just turned to before its items
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) mActivity.findViewById(R.id.calendar_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            CalendarView.Cell item = (CalendarView.Cell) grid.getItemAtPosition(i);
            // The grid also holds days of the neighbouring months, and mThisMonth keeps a day
            // number such as 30 from matching one of them; getChildAt(i) treats the adapter
            // position as the child index.
            if (item.mThisMonth && item.mDayOfMonth == c.get(Calendar.DAY_OF_MONTH)) {
                return grid.getChildAt(i);
            }
        }
        // No cell for the day fails the test instead of returning null.
        throw new AssertionError("no cell for " + offset);
    }

    private static int background(View cell) {
        View date = cell.findViewById(R.id.calendar_cell_date);
        // Gives the drawable resource the date's background was made from, or 0 when there is
        // none, so the expected table below can use 0 for an uncoloured day.
        return date.getBackground() == null ? 0 : shadowOf(date.getBackground()).getCreatedFromResId();
    }

    private void tap(int offset) {
        View cell = cell(offset);
        GridView grid = (GridView) mActivity.findViewById(R.id.calendar_gridview);
        int position = grid.getPositionForView(cell);
        // Goes through the grid's item-click listener, as a real tap does; the position is passed
        // again as the item id.
        grid.performItemClick(cell, position, position);
    }

    /**
     * Sends DOWN, a MOVE at the midpoint and UP at y 100 within 40 ms. The test shows that 40 to
     * 280 turns back one month and 280 to 40 turns forward one.
     */
    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        calendar().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        calendar().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        calendar().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static void assertItemsFrom(List<String> bundled, String line) {
        // substring(2) drops the two-character "宜：" or "忌：" prefix. Each item split on "、" must be
        // in the bundled list, and the failing item is the assertion message.
        for (String item : line.substring(2).split("、")) {
            assertTrue(item, bundled.contains(item));
        }
    }

    @Test
    public void colorsTheMonthAndShowsATappedDay() throws Exception {
        saveCycle(28, 5, 3, -4);
        Record record = new Record();
        record.mDate = day(-1);
        record.mWeight = 50f;
        record.mTemperature = 36.5f;
        record.mLove = Record.TYPE_LOVE_YAO;
        record.mComment = "腹痛";
        // Two symptoms are saved, but the detail view is checked below to show one chip, for
        // symptom 3.
        record.mSymptomList = Arrays.asList(new Record.Symptom(3, 2), new Record.Symptom(5, 0));
        new DatabaseHelper(app()).saveToRecord(record);
        mActivity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertEquals(title(Calendar.getInstance()), text(R.id.title));

        // period -4..0, fertile window from +3, ovulation day +10, next period +24
        int[][] expected = {{-4, R.drawable.calendar_cell_yuejingqi}, {0, R.drawable.calendar_cell_yuejingqi},
                {2, 0}, {3, R.drawable.calendar_cell_weixianqi}, {10, R.drawable.calendar_cell_pailuanri},
                {16, R.drawable.calendar_cell_weixianqi}, {17, 0}, {24, R.drawable.calendar_cell_yuejingqi},
                {-1, R.drawable.calendar_cell_yuejingqi}};
        // cell() turns months as needed, so days in the previous or next month are found too.
        for (int[] e : expected) {
            assertEquals("day " + e[0], e[1], background(cell(e[0])));
        }
        // Day -4 is the saved period start and day -1 has the record, so both show the has-record
        // mark; day -2 has neither.
        assertEquals(View.VISIBLE, cell(-4).findViewById(R.id.calendar_cel_has_record).getVisibility());
        assertEquals(View.VISIBLE, cell(-1).findViewById(R.id.calendar_cel_has_record).getVisibility());
        assertEquals(View.GONE, cell(-2).findViewById(R.id.calendar_cel_has_record).getVisibility());
        ImageView todayMark = (ImageView) cell(0).findViewById(R.id.calendar_cell_today);
        assertEquals(View.VISIBLE, todayMark.getVisibility());
        // Today lies inside the period, so the today mark uses the menstruation drawable.
        assertEquals(R.drawable.calendar_today_menstruate, shadowOf(todayMark.getDrawable()).getCreatedFromResId());

        // cell(0) above left today's month on screen, so the arrow and swipe checks start from it.
        // The title compares only the year and the month.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        mActivity.findViewById(R.id.next_button).performClick();
        month.add(Calendar.MONTH, 1);
        assertEquals(title(month), text(R.id.title));
        swipe(40, 280);
        month.add(Calendar.MONTH, -1);
        assertEquals(title(month), text(R.id.title));
        swipe(280, 40);
        month.add(Calendar.MONTH, 1);
        assertEquals(title(month), text(R.id.title));

        // tap() turns to the day's month first, so this works when day -1 falls in the previous
        // month.
        tap(-1);
        Calendar c = calendarOf(-1);
        assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日：月经期", text(R.id.info_txt));
        // Weight and temperature are shown with one decimal each and two spaces between them.
        assertEquals("50.0公斤  36.5℃", text(R.id.detail_basic_txt));
        ViewGroup chips = (ViewGroup) mActivity.findViewById(R.id.symptom_container_root);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.symptom_root).getVisibility());
        assertEquals(1, chips.getChildCount());
        assertEquals("便秘", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("同房：避孕药", text(R.id.detail_love_txt));
        assertEquals("备注：腹痛", text(R.id.detail_comment_txt));
        // Only membership in the bundled yi/ji lists is checked, not which items are picked.
        YiJi yiji = ApiParser.getJingqiYiJi(app());
        assertTrue(text(R.id.detail_yi_txt).startsWith("宜："));
        assertItemsFrom(yiji.mYiList, text(R.id.detail_yi_txt));
        assertTrue(text(R.id.detail_ji_txt).startsWith("忌："));
        assertItemsFrom(yiji.mJiList, text(R.id.detail_ji_txt));
        // The symptom chip opens WebActivity with that symptom's URL and a "怎么办？" title.
        chips.getChildAt(0).performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Helpers.getSymptomUrl(3), web.getDataString());
        assertEquals("便秘怎么办？", web.getStringExtra("title"));

        mActivity.findViewById(R.id.add_record_button).performClick();
        Intent add = nextStartedActivity();
        assertEquals(AddRecordActivity.class.getName(), add.getComponent().getClassName());
        // The extras carry the tapped day; extra_month is the zero-based Calendar.MONTH, unlike
        // the title's 1-based month.
        assertEquals(c.get(Calendar.YEAR), add.getIntExtra("extra_year", 0));
        assertEquals(c.get(Calendar.MONTH), add.getIntExtra("extra_month", 0));
        assertEquals(c.get(Calendar.DAY_OF_MONTH), add.getIntExtra("extra_day", 0));

        tap(-4);
        // On the period start with no stored details, the basic line reads "经期开始" and the symptom
        // and love rows are hidden; trim() ignores any padding around the text.
        assertEquals("经期开始", text(R.id.detail_basic_txt).trim());
        assertEquals(View.GONE, mActivity.findViewById(R.id.symptom_root).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.detail_love_txt).getVisibility());
        tap(10);
        assertTrue(text(R.id.info_txt).endsWith("：排卵日"));
        // For day +10 the add button and basic line are hidden, and tapping today shows the add
        // button again.
        assertEquals(View.GONE, mActivity.findViewById(R.id.add_record_button).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.detail_basic_txt).getVisibility());
        tap(0);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.add_record_button).getVisibility());
    }

    /** Deletes the day's record in AddRecordActivity and hands its result back. */
    private void deleteRecordOf(int offset) throws Exception {
        tap(offset);
        mActivity.findViewById(R.id.add_record_button).performClick();
        Intent intent = nextStartedActivity();
        AddRecordActivity add = (AddRecordActivity) follow(intent);
        // The title's right button opens the delete confirmation, and its positive button confirms
        // it.
        add.findViewById(R.id.title_right_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed delete run its posted work before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not pass results between activities by itself, so AddRecordActivity's
        // result code and data are handed to mActivity, with the original intent as the request.
        shadowOf(mActivity).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void deletingTheLastPeriodSendsToSetup() throws Exception {
        // Two periods are saved, so deleting the older one still leaves one and no setup prompt
        // appears.
        saveCycle(28, 5, 3, -40);
        saveCycle(28, 5, 3, -4);
        mActivity = Robolectric.buildActivity(CalendarActivity.class).setup().get();

        deleteRecordOf(-40);
        assertNull(new DatabaseHelper(app()).getRecord(day(-40)));
        // the latest dialog is the dismissed delete confirmation, not the setup prompt
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        deleteRecordOf(-4);
        // Deleting the last period leaves no menstrual record, so the activity shows the no-record
        // dialog, and confirming it opens SetInfoActivity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.dialog_no_available_menstrual_record), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetInfoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
