/*
 * Robolectric tests of MainActivity's tab host and its entry rules. With a stored cycle it shows
 * four tabs whose icons and child screens follow the selection, and a back press finishes the
 * activity only after the dialog's positive button is clicked. Without complete data it sends the
 * user to SetInfoActivity and finishes, and of the new intents it receives, only one with the exit
 * extra finishes it.
 */
package com.renretec.jingqi.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import com.garderel.guanjia.R;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * NORMAL, FOCUSED and SCREENS are indexed by tab position.
     */
    private static final int[] NORMAL = { R.drawable.tab_home_normal, R.drawable.tab_calendar_normal,
            R.drawable.tab_record_normal, R.drawable.tab_more_normal };
    private static final int[] FOCUSED = { R.drawable.tab_home_focused, R.drawable.tab_calendar_focused,
            R.drawable.tab_record_focused, R.drawable.tab_more_focused };
    private static final Class<?>[] SCREENS = { HomeActivity.class, CalendarActivity.class,
            RecordActivity.class, MoreActivity.class };

    /** Exactly the chosen tab's icon shows focused, and its screen runs in the tab content. */
    private static void assertFocused(MainActivity activity, int focused) {
        for (int i = 0; i < 4; i++) {
            ImageButton icon = (ImageButton) activity.getTabWidget().getChildTabViewAt(i);
            // Every tab is checked, so a stale focused icon on a tab left earlier also fails.
            assertEquals(i == focused ? FOCUSED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals(SCREENS[focused], activity.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void showsFourTabsWhoseIconsFollowTheSelection() {
        saveCycle(28, 5, 3, -10);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStartedActivity());
        assertEquals(4, activity.getTabWidget().getTabCount());
        assertFocused(activity, 0);
        // The order visits each other tab and then returns to the first, so each icon is seen
        // turning focused and back to normal.
        for (int i : new int[] { 1, 2, 3, 0 }) {
            activity.getTabWidget().getChildTabViewAt(i).performClick();
            assertFocused(activity, i);
        }

        activity.onBackPressed();
        // Back alone only opens the confirmation dialog.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static void assertSentToSetup() {
        // Builds a fresh activity each call, so a database state can be checked before and after a
        // change.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = nextStartedActivity();
        assertEquals(SetInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The setup screen is told, through this extra, that it was started in place of the main
        // screen.
        assertTrue(intent.getBooleanExtra("extra_complete_start_mainactivity", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsToSetupWhileDataIsMissing() {
        // An empty database is sent to setup.
        assertSentToSetup();
        // an Info, but only an end mark and a begin mark still to come
        Info info = new Info();
        info.mPeriod = 28;
        info.mDay = 5;
        info.mConstellation = 3;
        new DatabaseHelper(app()).saveToInfo(info);
        saveRecord(-3, false, true);
        saveRecord(2, true, false);
        // An Info with these marks is still sent to setup.
        assertSentToSetup();
    }

    @Test
    public void closesOnlyForTheExitIntent() {
        saveCycle(28, 5, 3, -10);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new Intent(app(), MainActivity.class));
        // A plain new intent leaves the activity running.
        assertFalse(controller.get().isFinishing());
        // what GlobalUtil.exitApp sends, e.g. when setup after clearing all records is left
        controller.newIntent(new Intent(app(), MainActivity.class).putExtra("extra_exit", true));
        assertTrue(controller.get().isFinishing());
    }
}
