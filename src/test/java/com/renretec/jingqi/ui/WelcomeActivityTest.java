/*
 * Checks the splash screen, which finishes after its background work and about two seconds. It
 * opens the main screen, or the password login screen once a password is stored. The first launch
 * also does three other things: it schedules an RTC alarm that broadcasts to LehoReceiver about
 * ten minutes ahead, sends one launcher shortcut request, and marks a compatibility preference as
 * handled. launch drives both clocks, and shortcutBroadcasts counts shortcut requests across every
 * launch in the test.
 */
package com.renretec.jingqi.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renretec.jingqi.receiver.LehoReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Launches the splash and lets its background work and 2 seconds pass; returns what it opened. */
    private Intent launch() {
        // the splash measures its stay by the wall clock, which runs on while the looper's is paused
        long start = System.currentTimeMillis();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        // Time already spent creating the screen and settling counts toward its stay, so only the
        // remainder is idled.
        long shown = System.currentTimeMillis() - start;
        // Under 1999 ms, the looper is moved to just short of two seconds and nothing may have
        // started yet; for example, 300 ms spent leaves 1699 ms to idle.
        if (shown < 1999) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999 - shown));
            assertNull(nextStartedActivity());
        }
        // Two more seconds carries past the stay, so the delayed start must have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        return nextStartedActivity();
    }

    private int shortcutBroadcasts() {
        int count = 0;
        // Robolectric keeps every broadcast the app sent, so the count covers all launches so far,
        // not just the latest.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                // Each shortcut must lead back to the splash screen.
                assertEquals(WelcomeActivity.class.getName(), target.getComponent().getClassName());
                count++;
            }
        }
        return count;
    }

    @Test
    public void opensMainOrPasswordScreenAfterTheSplash() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // RTC fires on wall-clock time without waking the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.garderel.guanjia.NOTIFICATOIN", fired.getAction());
        assertEquals(LehoReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        // Trigger time minus now must fall in (590000, 600000] ms: ten minutes ahead, less up to
        // ten seconds for the test's own running time.
        long inFuture = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(inFuture > 590000 && inFuture <= 600000);

        assertEquals(1, shortcutBroadcasts());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app())
                .getBoolean("handled_compatible_1_4_to_1_5", false));

        // With a password stored, the next launch goes to the login screen. The shortcut count
        // staying at 1 shows the second launch sends no new request.
        app().getSharedPreferences("passwordInfo", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
        assertEquals(PasswordLoginActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, shortcutBroadcasts());
    }
}
