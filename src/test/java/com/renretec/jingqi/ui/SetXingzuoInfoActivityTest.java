/*
 * Tests the star-sign picker's two entry routes. From MainActivity the picker is started with
 * exit-dialog and start-main extras; follow builds the picker from that intent. OK without a pick
 * is refused and the saved sign stays 0, back shows the exit dialog, and a pick then OK saves and
 * opens MainActivity. When built without extras, a pick is saved both in the database and in the
 * app's info, and the activity finishes without starting anything.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.widget.GridView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetXingzuoInfoActivityTest {

    private static void pick(SetXingzuoInfoActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.xingzuo_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void ok(SetXingzuoInfoActivity activity) {
        activity.findViewById(R.id.title_right_button).performClick();
    }

    @Test
    public void mainScreenForcesTheSignAndSavesThePickedOne() throws Exception {
        saveCycle(28, 5, 0, -10);
        // Building MainActivity with this data makes it start the picker, which is the next
        // started intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = nextStartedActivity();
        assertEquals(SetXingzuoInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("extra_show_exit_dialog", false));
        assertTrue(intent.getBooleanExtra("extra_complete_start_mainactivity", false));

        // follow builds the started activity from the intent, so the picker receives both extras.
        SetXingzuoInfoActivity activity = (SetXingzuoInfoActivity) follow(intent);
        assertEquals(12, ((GridView) activity.findViewById(R.id.xingzuo_gridview)).getCount());
        ok(activity);
        assertEquals("请选择星座！！", lastToast());
        // The refused OK left the sign at 0 in the database.
        assertEquals(0, new DatabaseHelper(app()).getInfo().mConstellation);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dialog_exit_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The exit dialog is only shown; the activity keeps running until it is answered, so the
        // pick below still works.
        assertFalse(activity.isFinishing());

        pick(activity, 11);
        ok(activity);
        // Cell 11 is saved as 18.
        assertEquals(18, new DatabaseHelper(app()).getInfo().mConstellation);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromSettingsItSavesAndOnlyCloses() {
        saveCycle(28, 5, 3, -10);
        SetXingzuoInfoActivity activity = Robolectric.buildActivity(SetXingzuoInfoActivity.class).setup().get();
        pick(activity, 0);
        ok(activity);
        assertEquals(1, new DatabaseHelper(app()).getInfo().mConstellation);
        // The app's info object shows the new sign as well as the database. Cell 0 is saved as 1.
        assertEquals(1, app().getInfo().mConstellation);
        // Without the start-main extra, no MainActivity is started.
        assertNull(nextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
