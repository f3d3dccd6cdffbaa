package com.renretec.jingqi.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final String ACTION = "com.garderel.guanjia.NOTIFICATOIN";

    private TimeZone mZone;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        mAlarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        Info info = new Info();
        info.mPeriod = 28;
        info.mDay = 5;
        new DatabaseHelper(app()).saveToInfo(info);
        app().removeInfo();
        // the once-a-day mark lives in a singleton that outlives each test's preferences
        PreferenceManager.getInstance(app()).putSharedLongAsyn("last_notification_time", -1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** Sets the default zone so the local hour now is the given one. */
    private static void setLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (hour - utcHour + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the only pending alarm after checking it is due delayMinutes from now. */
    private void fireAlarm(int delayMinutes) {
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        long due = System.currentTimeMillis() + delayMinutes * 60 * 1000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - due) < 60 * 1000L);
        assertEquals(ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        mAlarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedService() {
        return shadowOf(app()).getNextStartedService();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private String notificationText() {
        Notification n = notification();
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void bootSchedulesTheAlarmWhichStartsTheServiceInTheMorning() {
        setLocalHour(11);
        saveRecord(-26, true, false);
        saveRecord(-22, false, true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(nextStartedService());

        fireAlarm(10);
        Intent service = nextStartedService();
        assertEquals(NotificatonService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(NotificatonService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 20 && notification() == null; i++) {
            settle();
        }
        assertEquals("宝贝儿，还有2天就要来那个啦，早点准备别尴尬呀～", notificationText());
        // the next alarm is due in an hour
        fireAlarm(60);
        assertNotNull(nextStartedService());
    }

    @Test
    public void alarmStartsNoServiceWhenOffOrOutsideTheMorning() {
        setLocalHour(13);
        broadcast(ACTION);
        assertNull(nextStartedService());
        setLocalHour(9);
        fireAlarm(60);
        assertNull(nextStartedService());

        setLocalHour(10);
        app().getSharedPreferences("passwordInfo", 0).edit().putBoolean("warn_yes", false).commit();
        fireAlarm(60);
        assertNull(nextStartedService());
        // still rescheduled
        fireAlarm(60);
    }

    /** Records one period that began beginOffset days from today and runs the service today. */
    private String remind(int beginOffset) {
        new DatabaseHelper(app()).removeFromRecord();
        saveRecord(beginOffset, true, false);
        saveRecord(beginOffset + 4, false, true);
        PreferenceManager.getInstance(app()).putSharedLongAsyn("last_notification_time", -1);
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runService();
        return notificationText();
    }

    private void runService() {
        Intent intent = new Intent(ACTION, null, app(), NotificatonService.class);
        Robolectric.buildIntentService(NotificatonService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void choosesTheMessageByCycleState() {
        // whole-day intervals: keep daylight saving out of the cycle arithmetic
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        assertEquals("宝贝儿，还有2天就要来那个啦，早点准备别尴尬呀～", remind(-26));
        assertEquals("宝贝儿，那个今天来了么？", remind(-28));
        assertNull(remind(0));
        assertEquals("今天是受孕高峰", remind(-14));
        assertEquals("今天进入排卵期啦", remind(-7));
        assertNull(remind(-3));
    }

    @Test
    public void postsAtMostOnceADay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        assertNotNull(remind(-14));
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runService();
        assertNull(notification());
    }
}
