package com.renretec.jingqi.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renretec.jingqi.TestSupport;
import com.garderel.guanjia.R;
import com.renretec.jingqi.util.PeriodHelperTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.TimeZone;

import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.ui.ConstellationBabyPlanTest.markedDays;
import static com.renretec.jingqi.ui.ConstellationBabyPlanTest.range;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Boy/girl plan: birth year and sex, then the window on BestPregnancyActivity. */
@RunWith(RobolectricTestRunner.class)
public class BabyPlanActivityTest {

    private TimeZone mZone;
    private BabyPlanActivity mActivity;
    private int mYear;

    @Before
    public void setUp() throws Exception {
        mZone = TestSupport.useChinaTime();
        mYear = TestSupport.today().getYear();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.restoreZone(mZone);
    }

    private void open() {
        mActivity = Robolectric.buildActivity(BabyPlanActivity.class).setup().get();
    }

    private void calculate(String birthYear, boolean boy) {
        ((EditText) mActivity.findViewById(R.id.edit_birth_year)).setText(birthYear);
        ((ToggleButton) mActivity.findViewById(R.id.toggle_boy_girl)).setChecked(boy);
        mActivity.findViewById(R.id.btn_calculator).performClick();
    }

    private void assertRefused(String birthYear, String toast) {
        ShadowToast.reset();
        calculate(birthYear, false);
        assertEquals(toast, lastToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void refusesWhatItCannotPlan() {
        open();
        assertRefused("", "请输入出生年份");
        String badAge = "请输入正确的出生年份（年龄需在18到45岁之间）";
        assertRefused(String.valueOf(mYear - 17), badAge);
        assertRefused(String.valueOf(mYear - 46), badAge);
        // 18 and 45 pass the age check, but with no cycle saved there is no window
        String noWindow = "没有找到合适的受孕时间";
        assertRefused(String.valueOf(mYear - 18), noWindow);
        assertRefused(String.valueOf(mYear - 45), noWindow);
    }

    @Test
    public void showsTheNextFertileWindowInAMonthForTheWantedSex() throws Exception {
        // the table gives the sex next month, not this month; next month's run is the 8th to 21st
        LocalDate start = TestSupport.today().withDayOfMonth(1).plusMonths(1).withDayOfMonth(8);
        LocalDate end = start.plusDays(13);
        PeriodHelperTest.saveCycleWithRun((int) ChronoUnit.DAYS.between(TestSupport.today(), start) + 31, start);
        Object[] ageSex = PeriodHelperTest.ageAndSexForNextMonth(false);
        String sex = (String) ageSex[1];
        open();
        calculate(String.valueOf(mYear - (Integer) ageSex[0]), "男".equals(sex));

        Intent intent = nextStartedActivity();
        assertEquals(sex, intent.getStringExtra("baby_sex"));
        HashMap<?, ?> plan = (HashMap<?, ?>) intent.getSerializableExtra("baby_plan_entity");
        assertEquals(start.toString(), plan.get("start_time"));
        assertEquals(end.toString(), plan.get("end_time"));

        Activity best = follow(intent);
        assertEquals(sex + "宝宝最佳受孕时间", ((TextView) best.findViewById(R.id.txt_best_pregnancy_name)).getText().toString());
        assertEquals(start + " —— " + end, ((TextView) best.findViewById(R.id.txt_best_pregnancy_time)).getText().toString());
        assertEquals(start.getYear() + "年" + start.getMonthValue() + "月",
                ((TextView) best.findViewById(R.id.title_date)).getText().toString());
        assertEquals(range(8, 21), markedDays(best));
    }
}
