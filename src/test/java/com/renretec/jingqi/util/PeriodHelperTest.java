package com.renretec.jingqi.util;

import com.renretec.jingqi.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.TimeZone;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.today;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static org.junit.Assert.assertEquals;

/** The boy/girl plan's window: PeriodHelper.calculatePeroidOfDangerous. */
@RunWith(RobolectricTestRunner.class)
public class PeriodHelperTest {

    private TimeZone mZone;

    /**
     * Saves a 5-day period in the past and a cycle of the given length whose predicted fertile
     * run (cycle days period-21 .. period-8, 14 days) starts on runStart.
     */
    public static void saveCycleWithRun(int period, LocalDate runStart) {
        int begin = (int) ChronoUnit.DAYS.between(today(), runStart) - (period - 21);
        while (begin > -5) {
            begin -= period;
        }
        saveCycle(period, 5, 1, begin);
    }

    /**
     * An age and the sex the table gives it next month, where this month gives that sex too
     * (sameThisMonth) or the other one.
     */
    public static Object[] ageAndSexForNextMonth(boolean sameThisMonth) {
        PeriodHelper table = new PeriodHelper(app());
        int month = today().getMonthValue();
        int next = month % 12 + 1;
        for (int age = 18; age <= 45; age++) {
            String sex = table.getSex(age, next);
            if (sex.equals(table.getSex(age, month)) == sameThisMonth) {
                return new Object[]{age, sex};
            }
        }
        throw new AssertionError("no such row");
    }

    private static void assertWindow(LocalDate start, LocalDate end, HashMap<String, String> window) {
        assertEquals(start.toString(), window.get("start_time"));
        assertEquals(end.toString(), window.get("end_time"));
    }

    @Before
    public void setUp() throws Exception {
        mZone = TestSupport.useChinaTime();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.restoreZone(mZone);
    }

    @Test
    public void monthWithNoFertileDayLeftGivesWayToTheNextMatchingMonth() {
        // this month matches too, but its fertile days are over; next month (January next year
        // when it is December) has the run from the 8th to the 21st
        LocalDate runStart = today().withDayOfMonth(1).plusMonths(1).withDayOfMonth(8);
        saveCycleWithRun((int) ChronoUnit.DAYS.between(today(), runStart) + 31, runStart);
        Object[] ageSex = ageAndSexForNextMonth(true);

        HashMap<String, String> window = new PeriodHelper(app()).calculatePeroidOfDangerous((Integer) ageSex[0], (String) ageSex[1]);
        assertWindow(runStart, runStart.plusDays(13), window);
    }

    @Test
    public void windowRunsToTheLastFertileDayPastTheMonthEnd() {
        // a 45-day cycle puts one run in the month, from the 19th into the month after
        LocalDate runStart = today().withDayOfMonth(1).plusMonths(1).withDayOfMonth(19);
        saveCycleWithRun(45, runStart);
        Object[] ageSex = ageAndSexForNextMonth(false);

        HashMap<String, String> window = new PeriodHelper(app()).calculatePeroidOfDangerous((Integer) ageSex[0], (String) ageSex[1]);
        assertWindow(runStart, runStart.plusDays(13), window);
    }

    @Test
    public void theEarlierOfTwoRunsInTheMonthIsTheNextWindow() {
        // a 28-day cycle runs from the 1st to the 14th of next month and again from the 29th
        LocalDate runStart = today().withDayOfMonth(1).plusMonths(1);
        saveCycleWithRun(28, runStart);
        Object[] ageSex = ageAndSexForNextMonth(false);

        HashMap<String, String> window = new PeriodHelper(app()).calculatePeroidOfDangerous((Integer) ageSex[0], (String) ageSex[1]);
        assertWindow(runStart, runStart.plusDays(13), window);
    }
}
