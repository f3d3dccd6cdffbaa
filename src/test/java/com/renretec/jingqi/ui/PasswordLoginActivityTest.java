/*
 * Tests the unlock screen against a password of 2580 that is written to the "passwordInfo"
 * preferences before each activity is built. type appends one digit at a time, and indicator
 * reports which drawable resource a position's indicator image was created from. The first test
 * checks that four wrong digits show a toast, clear the field and reset the indicators, and that
 * the right four open MainActivity and finish the activity. The second test checks the advert's
 * download intent and that back only finishes once the exit dialog is confirmed.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.garderel.guanjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

    private PasswordLoginActivity mActivity;

    @Before
    public void open() {
        // commit writes synchronously, so the stored password is in place before setup runs the
        // activity's create and resume.
        app().getSharedPreferences("passwordInfo", Context.MODE_PRIVATE).edit().putString("password", "2580").commit();
        mActivity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
    }

    private void type(String digits) {
        EditText field = mActivity.findViewById(R.id.password);
        // Appending each character on its own changes the field once per digit, as key presses
        // would, rather than setting all four at once.
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private int indicator(int id) {
        return shadowOf(((ImageView) mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wrongDigitsAreRefusedAndTheRightOnesUnlock() {
        // The indicators are numbered from zero. After three digits, password2 (the third) shows
        // the filled image and password3 still shows the empty one.
        type("258");
        assertEquals(R.drawable.password1, indicator(R.id.password2));
        assertEquals(R.drawable.password, indicator(R.id.password3));
        // The fourth digit makes 2581. Only at four digits is the entry compared, so this is the
        // first point where a refusal can happen.
        type("1");
        assertEquals("密码不正确", lastToast());
        assertEquals("", ((EditText) mActivity.findViewById(R.id.password)).getText().toString());
        // The first indicator is back to empty, which shows that every position was reset and not
        // just the last one.
        assertEquals(R.drawable.password, indicator(R.id.password0));
        assertNull(nextStartedActivity());
        assertFalse(mActivity.isFinishing());

        // The field was cleared by the refusal, so these four digits form a new entry rather than
        // continuing the old one.
        type("2580");
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void advertOpensTheDownloadAndBackAsksToExit() {
        mActivity.findViewById(R.id.advert).performClick();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://downloads.example/resource/wl/app.apk", view.getDataString());

        mActivity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.dialog_exit_message), shadowOf(dialog).getMessage().toString());
        assertFalse(mActivity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the dialog's button run before the
        // finishing state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }
}
