package com.renretec.jingqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: dates relative to today, the user's saved data, and letting the app's
 * background work and main looper run.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static LehoApplication app() {
        return (LehoApplication) RuntimeEnvironment.getApplication();
    }

    /** Local midnight, offset days from today. */
    public static Date day(int offset) {
        Calendar calendar = Helpers.getTodayCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    /**
     * Saves the cycle, the sign and one period that began beginOffset days from today and lasted
     * days days, as first setup stores them.
     */
    public static Info saveCycle(int period, int days, int sign, int beginOffset) {
        Info info = new Info();
        info.mPeriod = period;
        info.mDay = days;
        info.mConstellation = sign;
        new DatabaseHelper(app()).saveToInfo(info);
        saveRecord(beginOffset, true, false);
        saveRecord(beginOffset + days - 1, false, true);
        app().removeInfo();
        return app().getInfo();
    }

    public static Record saveRecord(int offset, boolean begin, boolean end) {
        Record record = new Record();
        record.mDate = day(offset);
        record.mIsBegin = begin;
        record.mIsEnd = end;
        new DatabaseHelper(app()).saveToRecord(record);
        return record;
    }

    /**
     * Days are counted in China's time, eight hours east of UTC, as the plans' users count them;
     * CalendarManager keeps the date it was first made with, so it is made again. Returns the
     * zone to restore.
     */
    public static TimeZone useChinaTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        resetCalendarManager();
        return zone;
    }

    public static void restoreZone(TimeZone zone) throws Exception {
        TimeZone.setDefault(zone);
        resetCalendarManager();
    }

    private static void resetCalendarManager() throws Exception {
        Field instance = CalendarManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static LocalDate today() {
        Calendar c = Calendar.getInstance();
        c.setTime(day(0));
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Lets the app's background threads finish their work and its main looper run it out. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, the way the system would. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
