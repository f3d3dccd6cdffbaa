/*
 * Tests that SetPasswordActivity asks for a four-digit code twice before storing it under
 * "passwordInfo". The test checks that a first entry switches the prompt and clears the field. A
 * mismatch shows a toast, restores the first prompt and stores nothing. Two matching entries are
 * saved and finish the activity.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.garderel.guanjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    private SetPasswordActivity mActivity;

    private void type(String digits) {
        EditText field = mActivity.findViewById(R.id.password);
        // One append per digit, so the field changes once per key as with real input.
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private String alert() {
        return ((TextView) mActivity.findViewById(R.id.alert_txt)).getText().toString();
    }

    private String saved() {
        // The null default means a null result shows that no password was stored.
        return app().getSharedPreferences("passwordInfo", Context.MODE_PRIVATE).getString("password", null);
    }

    @Test
    public void asksTwiceAndStoresOnlyAMatch() {
        mActivity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type("1234");
        assertEquals(mActivity.getString(R.string.password_again), alert());
        assertEquals("", ((EditText) mActivity.findViewById(R.id.password)).getText().toString());

        type("4321");
        assertEquals("两次输入的密码不一致", lastToast());
        assertEquals(mActivity.getString(R.string.password_new), alert());
        // Nothing is written until two entries match.
        assertNull(saved());
        assertFalse(mActivity.isFinishing());

        // starting over: the first entry of the failed attempt no longer counts
        type("4321");
        type("4321");
        // Only after this pair matches is 4321 saved.
        assertEquals("4321", saved());
        assertTrue(mActivity.isFinishing());
    }
}
