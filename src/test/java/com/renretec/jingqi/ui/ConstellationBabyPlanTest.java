/*
 * Robolectric tests of the sign baby plan flow: the plan screen's sign grid opens a sign page,
 * whose best-time button opens a calendar of the conception window. setUp switches to China time
 * before reading the year, and tearDown restores the earlier zone, so "today" agrees with the
 * app's clock. Each test follows the started intents with TestSupport.follow, builds the expected
 * window with conception, and compares the calendar's coloured days with range through markedDays.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.jingqi.TestSupport;
import com.garderel.guanjia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.TimeZone;
import java.util.TreeSet;

import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sign baby plan: sign grid, sign page, best conception window on its calendar. */
@RunWith(RobolectricTestRunner.class)
public class ConstellationBabyPlanTest {

    /**
     * Whatever useChinaTime returns is handed back to restoreZone in tearDown, so the zone change
     * does not reach later tests.
     */
    private TimeZone mZone;
    private int mYear;

    @Before
    public void setUp() throws Exception {
        mZone = TestSupport.useChinaTime();
        // Read after the zone switch, so that near New Year the year is the one the app sees in
        // China time.
        mYear = TestSupport.today().getYear();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.restoreZone(mZone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the sign in the plan's grid and then the best-time button on its page. */
    private Activity signPage(int position) throws Exception {
        Activity plan = Robolectric.buildActivity(ConstellationBabyPlanActivity.class).setup().get();
        assertEquals("星座宝宝计划", text(plan, R.id.title_text));
        GridView grid = (GridView) plan.findViewById(R.id.gridview);
        // The child view, position and id all come from the same index, so position 0 taps the
        // first sign.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The grid click only records an intent; follow turns that intent into the running sign
        // page.
        return follow(nextStartedActivity());
    }

    /** Days of the shown month whose cell is marked as part of the window. */
    static TreeSet<Integer> markedDays(Activity activity) {
        // The day grid sits inside the calendar view, so it is looked up through calendar_view.
        GridView cells = (GridView) activity.findViewById(R.id.calendar_view).findViewById(R.id.calendar_gridview);
        int special = activity.getResources().getColor(R.color.calendar_cell_text_special);
        TreeSet<Integer> days = new TreeSet<Integer>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            TextView date = (TextView) cell.findViewById(R.id.calendar_cell_date);
            // Only visible cells count, and a day is marked when its date text has the special
            // calendar colour.
            if (cell.getVisibility() == View.VISIBLE && date.getCurrentTextColor() == special) {
                // Day cells hold only the day number, which is parsed back to an int.
                days.add(Integer.valueOf(date.getText().toString()));
            }
        }
        return days;
    }

    /**
     * Both ends are included, and from greater than to gives an empty set, as in range(1, 0).
     */
    static TreeSet<Integer> range(int from, int to) {
        TreeSet<Integer> days = new TreeSet<Integer>();
        for (int d = from; d <= to; d++) {
            days.add(d);
        }
        return days;
    }

    /** A sign's date less 279 days, in the year after this one. */
    private LocalDate conception(int year, int month, int day) {
        // Counts back from the sign's date in this year and then moves the result to next year;
        // when mYear is not a leap year, March 21 minus 279 days is June 15 of the year before,
        // which becomes June 15 of mYear + 1.
        return LocalDate.of(year, month, day).minusDays(279).withYear(mYear + 1);
    }

    /** Taps a button and lets the screen lay itself out again. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the new screen or month is
        // drawn before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signPageLeadsToItsBestConceptionWindow() throws Exception {
        Activity sign = signPage(0);
        assertEquals("白羊座宝宝", text(sign, R.id.title_text));
        assertEquals(R.drawable.ic_xingzuo_baiyang_large,
                shadowOf(((ImageView) sign.findViewById(R.id.img_constellation_tag)).getDrawable()).getCreatedFromResId());
        assertEquals("白羊座(3.21-4.19)", text(sign, R.id.txt_constellation_name));
        assertEquals("属性：火象星座", text(sign, R.id.txt_constellation_property));
        assertEquals("主宰：火星", text(sign, R.id.txt_constellation_govern));
        assertEquals("热情直率，行动力强，勇于尝试新事物，做事干脆不拖泥带水。", text(sign, R.id.txt_constellation_nature));

        tap(sign, R.id.btn_best_pregnancy_time);
        Activity best = follow(nextStartedActivity());
        LocalDate start = conception(mYear, 3, 21);
        LocalDate end = conception(mYear, 4, 19);
        assertEquals("白羊座宝宝最佳受孕时间", text(best, R.id.txt_best_pregnancy_name));
        // LocalDate prints as yyyy-MM-dd, so the range reads like 2025-06-15 —— 2025-07-14, with
        // the real years.
        assertEquals(start + " —— " + end, text(best, R.id.txt_best_pregnancy_time));
        // The calendar opens on the start's month, with the month number not zero-padded.
        assertEquals(start.getYear() + "年" + start.getMonthValue() + "月", text(best, R.id.title_date));
        // The window runs into the next month, so the first month is marked from the start day to
        // its last day, e.g. June 15 to 30.
        assertEquals(range(start.getDayOfMonth(), start.lengthOfMonth()), markedDays(best));

        tap(best, R.id.next_date);
        assertEquals(end.getYear() + "年" + end.getMonthValue() + "月", text(best, R.id.title_date));
        // One month on shows the end's month, marked from the 1st to the end day, e.g. July 1 to
        // 14.
        assertEquals(range(1, end.getDayOfMonth()), markedDays(best));
        tap(best, R.id.previous_date);
        // Two steps back go from the end's month past the start's month to the month before it.
        tap(best, R.id.previous_date);
        LocalDate before = start.minusMonths(1);
        assertEquals(before.getYear() + "年" + before.getMonthValue() + "月", text(best, R.id.title_date));
        // The month before the window has no marked day.
        assertEquals(range(1, 0), markedDays(best));
    }

    @Test
    public void windowOfASignAcrossTheNewYear() throws Exception {
        // Grid position 9 is the sign whose dates cross from December into January.
        Activity sign = signPage(9);
        assertEquals("摩羯座(12.22-1.19)", text(sign, R.id.txt_constellation_name));
        tap(sign, R.id.btn_best_pregnancy_time);
        Activity best = follow(nextStartedActivity());
        LocalDate start = conception(mYear, 12, 22);
        // The end is taken from January 19 of the following year, so both dates fall in mYear + 1;
        // e.g. when no leap day is counted, December 22 gives March 18.
        LocalDate end = conception(mYear + 1, 1, 19);
        assertEquals(start + " —— " + end, text(best, R.id.txt_best_pregnancy_time));
        // Only the first month of this window is checked.
        assertEquals(range(start.getDayOfMonth(), start.lengthOfMonth()), markedDays(best));
    }
}
