/*
 * Robolectric tests of the horoscope screen, whose sign and texts come from the bundled
 * horoscope.json on a background thread. open builds the activity and settles until the texts
 * arrive, and assertShowsTodaysVariantOf checks seven views against the day's variant of a sign,
 * read from the same file. The tests cover the stored sign, switching sign through the hidden
 * grid, the baby grid's intent, the weekly title for a start from home, and a baby tap made before
 * loading finishes.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garderel.guanjia.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.model.Constellation;
import com.renretec.jingqi.model.Xingzuo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeActivityTest {

    /**
     * TEXTS and KEYS line up by index: view i shows the value under key i, spelled as in the data.
     */
    private static final int[] TEXTS = {R.id.txt_lucky_day, R.id.txt_all_horoscope, R.id.txt_love_horoscope,
            R.id.txt_healthy_horoscope, R.id.txt_cause_horoscope, R.id.txt_property_horoscope, R.id.txt_job_wanted};
    private static final String[] KEYS = {"lukey_day", "all_horoscope", "love_horoscope", "healthy_horoscope",
            "cause_horoscope", "property_horoscope", "job_wanted"};

    private HoroscopeActivity mActivity;

    private void open(Intent intent) {
        // Kept in mMockField-free form in mActivity, which the text helper reads.
        mActivity = Robolectric.buildActivity(HoroscopeActivity.class, intent).setup().get();
        // the signs and texts are read on a background thread
        for (int i = 0; i < 10 && text(R.id.txt_lucky_day).isEmpty(); i++) {
            settle();
        }
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** The four variants of the sign at 1-based index in the bundled data. */
    private static JsonArray variants(int index) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(app().getAssets().open("json/horoscope.json"), "UTF-8")) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            // Signs in the file are stored in order, so the 1-based index is shifted down by one.
            return data.getAsJsonArray("constellation").get(index - 1).getAsJsonObject().getAsJsonArray("data");
        }
    }

    private void assertShowsTodaysVariantOf(int index) throws Exception {
        JsonArray variants = variants(index);
        Set<String> overall = new HashSet<String>();
        for (int i = 0; i < 4; i++) {
            overall.add(variants.get(i).getAsJsonObject().get("all_horoscope").getAsString());
        }
        // each day of the four-day rotation reads differently
        assertEquals(4, overall.size());
        // The variant is the day value modulo 4; a day value of 13 picks variant 1.
        JsonObject today = variants.get(CalendarManager.getInstance(app()).getDay() % 4).getAsJsonObject();
        for (int i = 0; i < TEXTS.length; i++) {
            assertEquals(KEYS[i], today.get(KEYS[i]).getAsString(), text(TEXTS[i]));
        }
    }

    @Test
    public void showsTheUsersSignAndSwitchesSign() throws Exception {
        // The third argument is the stored sign, 5 here.
        saveCycle(28, 5, 5, -10); // 狮子
        open(new Intent(app(), HoroscopeActivity.class));
        assertEquals("星座运势", text(R.id.title_text));
        assertEquals("狮子座", text(R.id.txt_constellation_top));
        assertShowsTodaysVariantOf(5);

        View grid = mActivity.findViewById(R.id.rl_constellations_grid);
        // The sign grid stays hidden until the sign name at the top is tapped, and hides again
        // once a sign is picked.
        assertEquals(View.GONE, grid.getVisibility());
        mActivity.findViewById(R.id.txt_constellation_top).performClick();
        settle();
        assertEquals(View.VISIBLE, grid.getVisibility());
        GridView signs = (GridView) mActivity.findViewById(R.id.tag_grid_view);
        // The second button picks the sign at data index 2.
        signs.getChildAt(1).findViewById(R.id.btn_constellation_name).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("金牛座", text(R.id.txt_constellation_top));
        assertShowsTodaysVariantOf(2);

        GridView babies = (GridView) mActivity.findViewById(R.id.xingzuo_gridview);
        // Position 9 of the baby grid is the same December-to-January sign that the plan test
        // taps.
        babies.performItemClick(babies.getChildAt(9), 9, 9);
        Intent intent = nextStartedActivity();
        assertEquals(ConstellationBabyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("摩羯座", ((Constellation) intent.getSerializableExtra("constellation_entity")).mName);
        assertEquals(Xingzuo.ID_MOJIE, ((Xingzuo) intent.getSerializableExtra("xingzuo_entity")).mId);
    }

    @Test
    public void fromHomeIsTheWeeklyHoroscope() throws Exception {
        saveCycle(28, 5, 17, -10); // 水瓶 is stored as 17
        open(new Intent(app(), HoroscopeActivity.class).putExtra("home_input", "home"));
        assertEquals("本周运势", text(R.id.title_text));
        assertEquals("水瓶座", text(R.id.txt_constellation_top));
        // Data index 11 is what the screen must show for the stored value 17.
        assertShowsTodaysVariantOf(11);
    }

    @Test
    public void aBabySignTappedWhileTheSignsLoadDoesNothing() {
        saveCycle(28, 5, 5, -10);
        // the signs are read from the assets, which are held until the tap is done
        synchronized (app().getAssets()) {
            // The activity is built while the assets lock is held, so loading cannot finish before
            // the tap.
            mActivity = Robolectric.buildActivity(HoroscopeActivity.class).setup().get();
            GridView babies = (GridView) mActivity.findViewById(R.id.xingzuo_gridview);
            babies.performItemClick(babies.getChildAt(9), 9, 9);
        }
        // The tap came before the signs were read, so no intent was recorded.
        assertNull(nextStartedActivity());
    }
}
