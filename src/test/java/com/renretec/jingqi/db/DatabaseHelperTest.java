package com.renretec.jingqi.db;

import com.renretec.jingqi.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper mHelper = new DatabaseHelper(app());

    private static Record weightOn(int offset) {
        Record record = new Record();
        // a later hour of the same day
        record.mDate = new Date(day(offset).getTime() + 5 * 3600 * 1000);
        record.mWeight = 51f;
        new DatabaseHelper(app()).saveToRecord(record);
        return record;
    }

    private static void assertDay(int offset, Record record) {
        assertEquals(day(offset), record.mDate);
    }

    @Test
    public void aSecondSaveOnTheSameDateUpdates() {
        saveRecord(-3, true, false);
        weightOn(-3);
        assertEquals(1, mHelper.getRecordList(null, null, null, null, null).size());
        Record record = mHelper.getRecord(day(-3));
        assertEquals(51f, record.mWeight, 0f);
        assertFalse(record.mIsBegin);
    }

    @Test
    public void findsTheMarksAroundADay() {
        saveRecord(-20, true, false);
        saveRecord(-16, false, true);
        weightOn(-15);
        saveRecord(-10, true, false);
        weightOn(-5);

        assertDay(-16, mHelper.getPreviousMenstrualRecord(day(-10)));
        assertDay(-20, mHelper.getPreviousMenstrualRecord(day(-16)));
        assertNull(mHelper.getPreviousMenstrualRecord(day(-20)));
        assertDay(-16, mHelper.getDayAfterMenstrualRecord(day(-20)));
        assertDay(-10, mHelper.getDayAfterMenstrualRecord(day(-16)));
        assertNull(mHelper.getDayAfterMenstrualRecord(day(-10)));
    }

    @Test
    public void aBeginUpToTodayIsAvailable() {
        assertFalse(mHelper.hasAvailableMenstrualRecord());
        saveRecord(0, true, false);
        assertTrue(mHelper.hasAvailableMenstrualRecord());
    }
}
