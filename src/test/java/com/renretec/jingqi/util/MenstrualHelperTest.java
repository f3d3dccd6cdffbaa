package com.renretec.jingqi.util;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MenstrualHelperTest {

    /** A fresh helper per day: it reads the records of the first queried day's month only. */
    private static int flag(int offset) {
        return new MenstrualHelper(app()).getMenstrualFlag(day(offset));
    }

    private static void weightOn(int offset) {
        Record record = new Record();
        record.mDate = day(offset);
        record.mWeight = 50f;
        new DatabaseHelper(app()).saveToRecord(record);
    }

    @Test
    public void flagsRecordedAndPredictedDays() {
        // an older period -40..-36, the latest -12..-8; cycle 28, 5 days
        saveCycle(28, 5, 3, -40);
        saveRecord(-12, true, false);
        saveRecord(-8, false, true);
        weightOn(-10);
        weightOn(-20);
        // {offset, flag}; after the latest period the day's place in the cycle is offset + 12
        int[][] cases = {
                {-40, 0x11}, {-38, 0x01}, {-36, 0x11}, {-30, 0x00}, {-20, 0x10},
                {-12, 0x11}, {-10, 0x11}, {-9, 0x01}, {-8, 0x11},
                {-7, 0x08}, {-5, 0x02}, {1, 0x02}, {2, 0x04}, {3, 0x02}, {8, 0x02}, {9, 0x08},
                {16, 0x01}, {20, 0x01}, {21, 0x08}, {30, 0x04}};
        for (int[] c : cases) {
            assertEquals("day " + c[0], c[1], flag(c[0]));
        }
    }

    @Test
    public void countsDaysToTheNextPeriodAndOvulationWindow() {
        saveCycle(28, 5, 3, -12);
        MenstrualHelper helper = new MenstrualHelper(app());
        // next period on day 16; this window began on day -5, so the next one starts on day 23
        assertEquals(16, helper.getNextMenstrualIntervalDay(new Date()));
        assertEquals(23, helper.getNextPailuanqiIntervalDay(new Date()));
        assertEquals(24, helper.getNextMenstrualIntervalDay(day(20)));
        assertEquals(3, helper.getNextPailuanqiIntervalDay(day(20)));
        // counted from the first day of the next period, the one after it is a whole cycle away
        assertEquals(28, helper.getNextMenstrualIntervalDay(day(16)));
        assertEquals(7, helper.getNextPailuanqiIntervalDay(day(16)));

        // an overdue period: the cycle is stepped on past today
        new DatabaseHelper(app()).removeFromRecord();
        saveRecord(-30, true, false);
        saveRecord(-26, false, true);
        helper = new MenstrualHelper(app());
        assertEquals(26, helper.getNextMenstrualIntervalDay(new Date()));
        assertEquals(5, helper.getNextPailuanqiIntervalDay(new Date()));

        new DatabaseHelper(app()).removeFromRecord();
        helper = new MenstrualHelper(app());
        assertEquals(0, helper.getNextMenstrualIntervalDay(new Date()));
        assertEquals(0, helper.getNextPailuanqiIntervalDay(new Date()));
        // with no period, today is the first day of each count
        assertEquals(1, helper.getMenstrualBeginIntervalDay(new Date()));
        assertEquals(1, helper.getPailuanqiBeginIntervalDay(new Date()));
    }
}
