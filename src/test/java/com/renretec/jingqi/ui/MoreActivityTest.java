/*
 * Drives MoreActivity under Robolectric against the stub ContentServer and checks that the screen
 * stays hidden until it has its data. Before each test the ImageCache is cleared and the server
 * started, and the server is stopped after, so every run downloads its own list and icons. The
 * test brings the activity up and calls settle repeatedly until every row's icon has been
 * replaced. It then checks the row names and icon sizes, that tapping a row starts a view intent
 * for that app's apk, and which screen each of the four buttons opens.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.util.ImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ContentServer;

import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() throws Exception {
        // an icon another test left loading or loaded would not be fetched here
        ImageCache.clear();
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    /**
     * Takes the next started intent and compares only its component's class name, so each call
     * consumes one start and the calls must follow the click order.
     */
    private static void assertOpens(Class<?> cls) {
        assertEquals(cls.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns false for an empty list, so the wait loop keeps settling while the rows are not yet
     * laid out. Otherwise it returns false as soon as any row still shows the drawable built from
     * ic_launcher, and true only when none does.
     */
    private static boolean iconsLoaded(ListView list) {
        if (list.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable icon = ((ImageView) list.getChildAt(i).findViewById(R.id.icon_image)).getDrawable();
            if (shadowOf(icon).getCreatedFromResId() == R.drawable.ic_launcher) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void opensTheToolsAndListsTheRecommendedApps() {
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).create();
        MoreActivity activity = controller.get();
        ListView list = activity.getListView();
        View appTitle = activity.findViewById(R.id.app_title_root);
        assertEquals(View.GONE, appTitle.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The title and list were GONE after create alone; bringing the activity through start,
        // resume and visible is what starts the load.
        controller.start().postCreate(null).resume().visible();
        // the list, then its icons, come from the server
        for (int i = 0; i < 10 && !iconsLoaded(list); i++) {
            settle();
        }
        assertEquals(View.VISIBLE, appTitle.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        String[] names = {"孕期助手", "宝宝食谱", "健康日历"};
        // The adapter count is checked as well as the rows, so an extra or missing entry fails
        // even when the first three rows match.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
            Drawable icon = ((ImageView) row.findViewById(R.id.icon_image)).getDrawable();
            // the downloaded 72x72 picture, not the 48x48 launcher placeholder
            assertNotEquals(R.drawable.ic_launcher, shadowOf(icon).getCreatedFromResId());
            // A width of 72 separates the downloaded bitmap from the 48-pixel placeholder, even
            // when neither was built from a resource id.
            assertEquals(72, ((BitmapDrawable) icon).getBitmap().getWidth());
        }

        // Position 1 is the second row, the recipe app, so the view intent must carry that app's
        // apk address.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent download = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://apps.example/picture/apk/shipu.apk", download.getDataString());

        // Each click is followed at once by its assertion, because assertOpens pops one started
        // intent per call.
        activity.findViewById(R.id.menstrual_btn).performClick();
        assertOpens(HoroscopeActivity.class);
        activity.findViewById(R.id.menstrual_baby_btn).performClick();
        assertOpens(ConstellationBabyPlanActivity.class);
        activity.findViewById(R.id.baby_plan_btn).performClick();
        assertOpens(BabyPlanActivity.class);
        activity.findViewById(R.id.title_right_button).performClick();
        assertOpens(SettingActivity.class);
    }
}
