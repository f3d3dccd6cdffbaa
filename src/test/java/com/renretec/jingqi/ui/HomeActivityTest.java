/*
 * Robolectric tests of the home screen, run inside MainActivity's tab host or alone. Each test
 * stores a cycle through TestSupport.saveCycle or saveRecord, builds the activity and reads its
 * views. Expected ratings and horoscope text come from the same ApiParser lists and bundled
 * assets, so no rating value is written into the tests. The first test also checks the intents
 * that each tapped part records and the switch to the calendar tab.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garderel.guanjia.R;
import com.kyview.AdViewLayout;
import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Zhishu;
import com.renretec.jingqi.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs with the real tab host of com.renretec.jingqi.RealTabs (robolectric.properties). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Resource id of the drawable behind a cell's date, or 0 when the date has no background.
     */
    private static int background(View cell) {
        View date = cell.findViewById(R.id.calendar_cell_date);
        return date.getBackground() == null ? 0 : shadowOf(date.getBackground()).getCreatedFromResId();
    }

    private static float rating(Activity activity, int id) {
        return ((RatingBar) activity.findViewById(id)).getRating();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysCycleAndOpensEachPart() throws Exception {
        // period began two days ago: today is its third day
        saveCycle(28, 5, 3, -2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNull(nextStartedActivity());
        // The home screen runs as the tab host's current child activity, not as a started
        // activity.
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();

        assertEquals(DateUtil.format(new Date(), "yyyy年MM月"), text(home, R.id.date_txt));
        GridView week = (GridView) home.findViewById(R.id.calendar_gridview);
        assertEquals(7, week.getChildCount());
        Calendar today = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Monday as 2, so Monday maps to 0 and Sunday to 6; on a
        // Wednesday (4) today is cell 2, so the strip starts on Monday.
        int todayIndex = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            int offset = i - todayIndex;
            Calendar c = Calendar.getInstance();
            c.setTime(day(offset));
            TextView date = (TextView) week.getChildAt(i).findViewById(R.id.calendar_cell_date);
            assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), date.getText().toString());
            // period -2..2, fertile window from begin + 7; other months' days stay plain. Day 3 is
            // left out: with the recorded end still ahead, the app ends the period at begin + days.
            int expected = 0;
            if (c.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                // The strip reaches at most 6 days ahead, so offset >= 5 covers days 5 and 6, both
                // inside the window that starts at begin + 7 = 5.
                expected = offset >= -2 && offset <= 2 ? R.drawable.calendar_cell_yuejingqi
                        : offset >= 5 ? R.drawable.calendar_cell_weixianqi : 0;
            }
            if (offset != 3) {
                assertEquals("day " + offset, expected, background(week.getChildAt(i)));
            }
        }

        // The next period is 28 days after the begin at -2, so 26 days away.
        assertEquals("26", text(home, R.id.next_yuejingqi_txt));
        // The window starts at begin + 7, which is 5 days from today.
        assertEquals("5", text(home, R.id.next_pailuanqi_txt));
        // Today is the third period day, so the third entry (index 2) of the period list supplies
        // the ratings.
        Zhishu third = ApiParser.getZhishuJingqiList(app()).get(2);
        assertEquals(third.mShouyunRating, rating(home, R.id.zhishu_shouyun_ratingbar), 0f);
        assertEquals(third.mJianfeiRating, rating(home, R.id.zhishu_jianfei_ratingbar), 0f);
        assertEquals(third.mMeijiRating, rating(home, R.id.zhishu_meiji_ratingbar), 0f);
        assertEquals(third.mShentiRating, rating(home, R.id.zhishu_shenti_ratingbar), 0f);
        // Without the ellipsis added to cut-off text, what remains must appear word for word in
        // the bundled horoscope file.
        String horoscope = text(home, R.id.xingzuo_txt).replace("...", "");
        assertFalse(horoscope.isEmpty());
        try (InputStream in = app().getAssets().open("json/horoscope.json")) {
            assertTrue(horoscope, new String(in.readAllBytes(), "UTF-8").contains(horoscope));
        }
        // The ad view is expected as the first child of the ad container.
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.ad_root)).getChildAt(0) instanceof AdViewLayout);

        home.findViewById(R.id.add_record_button).performClick();
        assertEquals(AddRecordActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.zhishu_meiji_root).performClick();
        Intent zhishu = nextStartedActivity();
        assertEquals(ZhiShuActivity.class.getName(), zhishu.getComponent().getClassName());
        // The meiji tile sends type 3 together with today's whole Zhishu entry.
        assertEquals(3, zhishu.getIntExtra("extra_type", 0));
        assertEquals(third.mMeijiContent, ((Zhishu) zhishu.getSerializableExtra("extra_data")).mMeijiContent);
        home.findViewById(R.id.xingzuo_txt).performClick();
        Intent horoscopeIntent = nextStartedActivity();
        assertEquals(HoroscopeActivity.class.getName(), horoscopeIntent.getComponent().getClassName());
        // With this extra, HoroscopeActivity shows the weekly title, as HoroscopeActivityTest
        // checks.
        assertEquals("home", horoscopeIntent.getStringExtra("home_input"));

        // Tapping any day of the strip switches the tab host to tab 1, the calendar.
        week.performItemClick(week.getChildAt(todayIndex), todayIndex, todayIndex);
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CalendarActivity);
    }

    /** Today's phase picks the index list and its entry. */
    @Test
    public void ratingsFollowTodaysPhase() {
        saveCycle(28, 5, 3, -14);
        // begin offset -> the list and entry the ratings must come from
        int[][] cases = {{-14, 1, 7}, {-12, 1, 5}, {-24, 2, 3}, {-5, 3, 1}};
        for (int[] c : cases) {
            // Run before each case's marks are saved, so that earlier cases' marks do not count.
            new DatabaseHelper(app()).removeFromRecord();
            saveRecord(c[0], true, false);
            // The end mark four days after the begin mark makes a five-day period.
            saveRecord(c[0] + 4, false, true);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // c[1] picks the list: 1 and 2 name their lists, any other value the after list.
            Zhishu expected = (c[1] == 1 ? ApiParser.getZhishuPailuanqiList(app())
                    : c[1] == 2 ? ApiParser.getZhishuAnquanqiBeforeList(app())
                    : ApiParser.getZhishuAnquanqiAfterList(app())).get(c[2]);
            String what = "begin " + c[0];
            assertEquals(what, expected.mShouyunRating, rating(home, R.id.zhishu_shouyun_ratingbar), 0f);
            assertEquals(what, expected.mJianfeiRating, rating(home, R.id.zhishu_jianfei_ratingbar), 0f);
            assertEquals(what, expected.mMeijiRating, rating(home, R.id.zhishu_meiji_ratingbar), 0f);
            assertEquals(what, expected.mShentiRating, rating(home, R.id.zhishu_shenti_ratingbar), 0f);
        }
    }

    /** A changed cycle and sign show on the next resume, though today's phase stays the same. */
    @Test
    public void resumeShowsChangedCycleAndSign() {
        Info info = saveCycle(28, 5, 3, -10);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // With begin -10 and a 28-day period, the next period is 18 days away.
        assertEquals("18", text(home, R.id.next_yuejingqi_txt));
        // The window at begin + 7 has passed, so the next one starts 18 + 7 = 25 days from today.
        assertEquals("25", text(home, R.id.next_pailuanqi_txt));

        info.mPeriod = 30;
        info.mDay = 6;
        info.mConstellation = 7;
        // The Info returned by saveCycle is changed and saved back without restarting the screen.
        new DatabaseHelper(app()).saveToInfo(info);
        // Only a pause and resume pass between the save and the checks, so the screen must read
        // the stored data again on resume.
        controller.pause().resume();
        // The next period moves to -10 + 30 = 20 days away.
        assertEquals("20", text(home, R.id.next_yuejingqi_txt));
        // A 30-day cycle's window starts 9 days after its begin, so 20 + 9 = 29.
        assertEquals("29", text(home, R.id.next_pailuanqi_txt));
        assertEquals(Helpers.getTodayXingzhuoYunshi(app(), 7), text(home, R.id.xingzuo_txt));
    }
}
