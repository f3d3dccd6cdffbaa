/*
 * Drives the settings screen under Robolectric. Each test seeds stored data through TestSupport,
 * builds the screen, clicks its views, then checks what followed: which activity was started,
 * which dialog was shown, which toast appeared, and what the database or shared preferences now
 * hold. Screens it starts are brought up with follow so their own buttons can be clicked too.
 * Activity results are fed back through the shadow to exercise what happens when a started screen
 * returns. Calling open again replaces mActivity with a fresh screen.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.garderel.guanjia.R;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.ui.dialog.BackupDialog;
import com.renretec.jingqi.ui.dialog.RecoverDialog;
import com.umeng.fb.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The screen under test; open replaces it on each call, so lookups after a second open reach
     * the new instance.
     */
    private SettingActivity mActivity;

    private void open() {
        // setup runs create, start and resume, so the layout and its listeners exist before any
        // click.
        mActivity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps a button of the settings screen and starts the screen it opens. */
    private Activity tap(int id, Class<?> expected) throws Exception {
        mActivity.findViewById(id).performClick();
        Intent intent = nextStartedActivity();
        // Fails here when the button opens a different screen, before follow tries to bring that
        // screen up.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // follow turns the captured intent into a running activity whose views the caller can then
        // click.
        return follow(intent);
    }

    private Dialog dialogOf(int id) {
        mActivity.findViewById(id).performClick();
        // Only the newest dialog is looked at, so the click must have just opened one; it is
        // dismissed after the check so later steps start with no dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return dialog;
    }

    /**
     * Fills both cycle fields and presses the title bar's right button, which the editor treats as
     * save. Values are strings so empty input can be tried.
     */
    private static void setCycle(Activity activity, String cycle, String days) {
        ((EditText) activity.findViewById(R.id.cycle)).setText(cycle);
        ((EditText) activity.findViewById(R.id.menstruation_days)).setText(days);
        activity.findViewById(R.id.title_right_button).performClick();
    }

    @Test
    public void offersEveryEditorAndClearsAllRecords() throws Exception {
        // Seeds a stored cycle of 28, the value the cycle editor must show when it opens below.
        saveCycle(28, 5, 3, -10);
        open();

        Activity cycle = tap(R.id.set_yuejing_btn, SetYuejingInfoActivity.class);
        assertEquals("28", ((EditText) cycle.findViewById(R.id.cycle)).getText().toString());
        setCycle(cycle, "30", "6");
        // Reads back through a new helper, so the values come from storage and not from the
        // editor's fields.
        Info info = new DatabaseHelper(app()).getInfo();
        assertEquals(30, info.mPeriod);
        assertEquals(6, info.mDay);
        // A valid save also closes the editor.
        assertTrue(cycle.isFinishing());

        tap(R.id.set_xingzuo_btn, SetXingzuoInfoActivity.class);
        tap(R.id.aboutus_btn, AboutusActivity.class);
        assertTrue(dialogOf(R.id.backup_btn) instanceof BackupDialog);
        assertTrue(dialogOf(R.id.recover_btn) instanceof RecoverDialog);

        // A file placed in the app's cache directory shows whether the clear-cache button deletes
        // what is there.
        File cached = new File(app().getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        mActivity.findViewById(R.id.clear_cache_btn).performClick();
        // settle lets the queued clearing work and its toast finish before the checks.
        settle();
        assertEquals("清除缓存成功", lastToast());
        assertFalse(cached.exists());

        // the contact typed on the feedback screen is offered again next time
        Activity feedback = tap(R.id.feedback_btn, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("qq 20250101");
        // Submitting and then opening a new feedback screen shows the contact outlives the first
        // screen instance.
        feedback.findViewById(R.id.umeng_fb_submit).performClick();
        feedback = tap(R.id.feedback_btn, FeedbackActivity.class);
        assertEquals("qq 20250101", ((EditText) feedback.findViewById(R.id.feedback_contact)).getText().toString());

        mActivity.findViewById(R.id.clear_record_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirmation clears; the records are checked after
        // settle has let that work finish.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new DatabaseHelper(app()).hasAvailableMenstrualRecord());
        // Passing null for every filter, as the backup tests also do, counts every stored record.
        assertEquals(0, new DatabaseHelper(app()).getRecordList(null, null, null, null, null).size());
        // With no records left, the screen sends the user to first setup and starts it for a
        // result, which the next steps answer.
        assertEquals(SetInfoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult setup = shadowOf(mActivity).getNextStartedActivityForResult();

        // leaving the setup without saving leaves the app
        shadowOf(mActivity).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        // A cancelled setup makes the screen start MainActivity with the exit extra and CLEAR_TOP,
        // then finish itself.
        Intent exit = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("extra_exit", false));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void cycleEditorRefusesEachWrongValue() {
        saveCycle(28, 5, 3, -10);
        Activity activity = Robolectric.buildActivity(SetYuejingInfoActivity.class).setup().get();
        // Each row holds a cycle, a period length and the toast expected for that pair. Cycles 14
        // and 71 are refused while 15 is accepted below, so the cycle range covers 15..70. Periods
        // 1 and 61 are refused.
        String[][] refused = {
                { "", "5", "请输入行经周期" },
                { "14", "5", "请输入正确的月经周期天数" },
                { "71", "5", "请输入正确的月经周期天数" },
                { "28", "", "请输入行经天数" },
                { "28", "1", "请输入正确的行经天数" },
                { "70", "61", "请输入正确的行经天数" },
                { "20", "25", "周期天数不能少于经期天数的哦！！" },
        };
        for (String[] values : refused) {
            setCycle(activity, values[0], values[1]);
            // The pair in the message names the row that failed.
            assertEquals(values[0] + "/" + values[1], values[2], lastToast());
            // After each refusal the stored cycle is still the seeded 28, and the editor stays
            // open.
            assertEquals(28, new DatabaseHelper(app()).getInfo().mPeriod);
            assertFalse(activity.isFinishing());
        }
        // a cycle as long as the period is accepted, as first setup accepts it
        setCycle(activity, "15", "15");
        // 15/15 passes because equal lengths are allowed; only a period longer than the cycle, as
        // in 20/25, is refused.
        Info info = new DatabaseHelper(app()).getInfo();
        assertEquals(15, info.mPeriod);
        assertEquals(15, info.mDay);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordAndReminderToggles() throws Exception {
        // The screen keeps both the password and the reminder switch in this preferences file, so
        // the test can plant values and read them directly.
        SharedPreferences prefs = app().getSharedPreferences("passwordInfo", Context.MODE_PRIVATE);
        open();
        ToggleButton password = mActivity.findViewById(R.id.enable_password);
        ToggleButton warn = mActivity.findViewById(R.id.enable_warn);
        assertFalse(password.isChecked());
        // The defaults with nothing stored: password off, reminders on.
        assertTrue(warn.isChecked());

        // leaving the password screen without a password turns the toggle back off
        password.performClick();
        // Turning the password on starts the password screen for a result instead of switching at
        // once.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(SetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(password.isChecked());

        password.performClick();
        request = shadowOf(mActivity).getNextStartedActivityForResult();
        // A password planted before the cancelled result leaves the toggle on, so the screen
        // decides by the stored password and not by the result code.
        prefs.edit().putString("password", "1357").commit();
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(password.isChecked());
        // Turning the toggle off removes the stored password.
        password.performClick();
        assertNull(prefs.getString("password", null));

        warn.performClick();
        // The reminder switch writes warn_yes at once, and a newly opened screen reads it back as
        // off.
        assertFalse(prefs.getBoolean("warn_yes", true));
        open();
        assertFalse(((ToggleButton) mActivity.findViewById(R.id.enable_warn)).isChecked());
    }
}
