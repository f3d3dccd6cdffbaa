/*
 * Tests the statistics screen, a ViewFlipper of temperature, weight and period pages whose title
 * follows the page shown. The title's right and left buttons step through the pages and wrap
 * around at either end. Each test first seeds the database through the TestSupport helpers; open
 * then builds the activity and settles, so the data must be stored before it. The first test walks
 * all three pages and checks the charts, tips links, averages and per-period rows, and that the
 * list holds old data across a resume until the reload lands. The other tests check the month
 * picker's limits and the overlay toggles, including one tapped before any chart has loaded.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garderel.guanjia.R;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.DateUtil;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private ActivityController<RecordActivity> mController;
    private RecordActivity mActivity;

    private void open() {
        // setup takes the activity through create, start, resume and visible; settle then lets the
        // loading started on resume finish before anything is read.
        mController = Robolectric.buildActivity(RecordActivity.class).setup();
        mActivity = mController.get();
        settle();
    }

    private View page(int index) {
        return ((ViewFlipper) mActivity.findViewById(R.id.view_flipper)).getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(mActivity.getWindow().getDecorView(), R.id.title_text);
    }

    /**
     * Passes if any child of the chart container is an achartengine GraphicalView. Other children,
     * such as labels, do not matter.
     */
    private static void assertChart(View page) {
        ViewGroup chart = (ViewGroup) page.findViewById(R.id.ll_line_chart);
        boolean found = false;
        for (int i = 0; i < chart.getChildCount(); i++) {
            found |= chart.getChildAt(i) instanceof GraphicalView;
        }
        assertTrue(found);
    }

    /**
     * Clicks the button and consumes one started intent, which must be a WebActivity with the
     * given title extra and an http address.
     */
    private static void assertOpensTips(View button, String title) {
        button.performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        assertTrue(web.getDataString().startsWith("http"));
    }

    /** A list row as "start cycle length". */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        return text(row, R.id.txt_menses_start_time) + " " + text(row, R.id.txt_menses_cycle) + " "
                + text(row, R.id.txt_menses_continue_time);
    }

    /**
     * The label is taken to be the first child of the value's parent, so this relies on the layout
     * putting the label before the value in the same group.
     */
    private static String label(TextView value) {
        return ((TextView) ((ViewGroup) value.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void flipsThroughTheThreeStatistics() {
        // periods of 5, 6 and 3 days, 30 and 29 days apart; a weight inside the first one
        saveCycle(28, 5, 3, -62);
        // an end with no begin before it is passed over
        saveRecord(-70, false, true);
        Record weight = new Record();
        weight.mDate = day(-60);
        weight.mWeight = 50f;
        new DatabaseHelper(app()).saveToRecord(weight);
        saveRecord(-32, true, false);
        saveRecord(-27, false, true);
        saveRecord(-3, true, false);
        saveRecord(-1, false, true);
        open();

        assertEquals("体温统计", title());
        // Page 0 is the temperature page; indexes 1 and 2 follow the title order shown by the
        // button clicks below.
        assertChart(page(0));
        assertOpensTips(page(0).findViewById(R.id.btn_tips), "体温健康小贴士");
        mActivity.findViewById(R.id.title_right_button).performClick();
        assertEquals("体重统计", title());
        assertChart(page(1));
        assertOpensTips(page(1).findViewById(R.id.btn_weight_healthy), "体重健康小贴士");
        mActivity.findViewById(R.id.title_right_button).performClick();
        assertEquals("经期统计", title());
        // Lets the work queued by turning to the period page run before its averages and list are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        View stats = page(2);
        TextView cycle = (TextView) stats.findViewById(R.id.txt_average_time_days);
        TextView length = (TextView) stats.findViewById(R.id.txt_average_menses_days);
        assertTrue(label(cycle).startsWith("平均周期"));
        // The rows hold cycles of 29, 30 and 28 and lengths of 3, 6 and 5; the screen shows 29 and
        // 4 as the averages.
        assertEquals("29", cycle.getText().toString());
        assertTrue(label(length).startsWith("平均经期"));
        assertEquals("4", length.getText().toString());
        ListView list = (ListView) stats.findViewById(R.id.list_statistics);
        // One row per period, with the latest first. The end saved at -70 without a begin produced
        // no row.
        assertEquals(3, list.getChildCount());
        assertEquals(DateUtil.format(day(-3), "yyyy-MM-dd") + " 29 3", row(list, 0));
        // The -32 period ran from its begin to its end at -27, which is 6 days counting both ends.
        // Its cycle is 30, the gap back to the -62 begin.
        assertEquals(DateUtil.format(day(-32), "yyyy-MM-dd") + " 30 6", row(list, 1));
        // The oldest period has no earlier begin to measure from, and its cycle shows 28, the
        // value given to saveCycle.
        assertEquals(DateUtil.format(day(-62), "yyyy-MM-dd") + " 28 5", row(list, 2));
        assertOpensTips(stats.findViewById(R.id.btn_menses_healthy), "经期健康小贴士");

        // the latest period's marks are taken away, and the screen is back from the tips page;
        // until the new statistics are in, the list goes on showing the old ones
        saveRecord(-3, false, false);
        saveRecord(-1, false, false);
        // The lifecycle is left paused and onResume is then called directly, so the next check
        // runs right after a resume and before settle lets the reload finish.
        mController.pause().resume().pause();
        mActivity.onResume();
        assertEquals(3, list.getAdapter().getCount());
        settle();
        // With the marks at -3 and -1 cleared, only the -32 and -62 periods remain, and the -32
        // period moves to the top.
        assertEquals(2, list.getChildCount());
        assertEquals(DateUtil.format(day(-32), "yyyy-MM-dd") + " 30 6", row(list, 0));

        // From the last page, the right button wraps to the temperature page, and the left button
        // from there wraps back to the period page.
        mActivity.findViewById(R.id.title_right_button).performClick();
        assertEquals("体温统计", title());
        mActivity.findViewById(R.id.title_left_button).performClick();
        assertEquals("经期统计", title());
    }

    /** Opens the month picker, types the year and month and presses OK. */
    private void pickMonth(String year, String month) {
        page(0).findViewById(R.id.txt_year_month).performClick();
        // The picker is the newest alert dialog, opened by the click on the month label.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_year_data)).setText(year);
        ((EditText) dialog.findViewById(R.id.edit_month_data)).setText(month);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by OK run, such as a refusal toast or the chart reload, before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checksThePickedMonthAndTogglesTheOverlays() {
        saveCycle(28, 5, 3, -3);
        open();
        View temperature = page(0);
        String thisMonth = DateUtil.format(new Date(), "yyyy年MM月");
        assertEquals(thisMonth, text(temperature, R.id.txt_year_month));
        // Years 1999 and 2051 and an empty year are tried with the valid month 5, and months 0, 13
        // and empty with the valid year 2024. That is why the expected toast is chosen by whether
        // the month is "5".
        String[][] refused = {{"1999", "5"}, {"2051", "5"}, {"", "5"}, {"2024", "0"}, {"2024", "13"}, {"2024", ""}};
        for (String[] r : refused) {
            pickMonth(r[0], r[1]);
            int toast = r[1].equals("5") ? R.string.year_limit : R.string.month_limit;
            assertEquals(app().getString(toast), lastToast());
            // A refused pick leaves the label on the current month, formatted as on open.
            assertEquals(thisMonth, text(temperature, R.id.txt_year_month));
        }
        pickMonth("2024", "3");
        settle();
        // The accepted month is shown with two digits, so a month of 3 becomes 03.
        assertEquals("2024年03月", text(temperature, R.id.txt_year_month));
        assertChart(temperature);

        View normal = temperature.findViewById(R.id.img_normal_chart);
        View pregnancy = temperature.findViewById(R.id.img_pregnancy_chart);
        View normalButton = temperature.findViewById(R.id.btn_normal_chart);
        View pregnancyButton = temperature.findViewById(R.id.btn_pregnancy_chart);
        // The two overlays start hidden. Showing one hides the other, and tapping the button of
        // the overlay already shown hides it again.
        assertEquals(View.INVISIBLE, normal.getVisibility());
        assertEquals(View.INVISIBLE, pregnancy.getVisibility());
        normalButton.performClick();
        assertEquals(View.VISIBLE, normal.getVisibility());
        pregnancyButton.performClick();
        assertEquals(View.INVISIBLE, normal.getVisibility());
        assertEquals(View.VISIBLE, pregnancy.getVisibility());
        normalButton.performClick();
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.INVISIBLE, pregnancy.getVisibility());
        normalButton.performClick();
        assertEquals(View.INVISIBLE, normal.getVisibility());
    }

    @Test
    public void anOverlayTappedBeforeTheFirstChartIsShown() {
        saveCycle(28, 5, 3, -3);
        // the charts load when the screen resumes
        mActivity = Robolectric.buildActivity(RecordActivity.class).create().start().get();
        page(0).findViewById(R.id.btn_normal_chart).performClick();
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.img_normal_chart).getVisibility());
    }
}
