/*
 * Tests the first-run form, which is opened with the "extra_complete_start_mainactivity" extra.
 * pick touches a date field to open its DatePickerDialog, sets the date and presses OK. fill uses
 * it for both dates, types the cycle and days, and taps a star-sign cell unless given a negative
 * position. The tests check that a valid form saves the info and the begin and end records, then
 * opens MainActivity and finishes. They also check that back needs confirming and ends with
 * RESULT_CANCELED, and that each kind of bad input is refused with its own toast while nothing is
 * saved.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetInfoActivityTest {

    private SetInfoActivity mActivity;

    private void open() {
        Intent intent = new Intent(app(), SetInfoActivity.class).putExtra("extra_complete_start_mainactivity", true);
        mActivity = Robolectric.buildActivity(SetInfoActivity.class, intent).setup().get();
    }

    private EditText edit(int id) {
        return (EditText) mActivity.findViewById(id);
    }

    /** Touches a date field and picks the date in the picker it opens. */
    private void pick(int fieldId, Date date) {
        // A single ACTION_DOWN at time 0 and point 0,0 is enough to open the picker, which is then
        // read as the latest dialog.
        edit(fieldId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from 0, the same as updateDate's month, so it is passed through
        // unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's date-set handling run, so the chosen date is written into the field
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickSign(int position) {
        GridView grid = (GridView) mActivity.findViewById(R.id.xingzuo_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private void fill(int startOffset, int endOffset, String cycle, String days, int signPosition) {
        pick(R.id.startTime, day(startOffset));
        pick(R.id.endTime, day(endOffset));
        edit(R.id.cycle).setText(cycle);
        edit(R.id.menstruation_days).setText(days);
        if (signPosition >= 0) {
            pickSign(signPosition);
        }
    }

    private void save() {
        mActivity.findViewById(R.id.save).performClick();
    }

    @Test
    public void savesTheCycleAndOpensTheMainScreen() {
        open();
        pick(R.id.startTime, day(-10));
        // the end date is filled from the days field (default 5 days)
        assertEquals(DateUtil.format(day(-6), "yyyy-MM-dd"), edit(R.id.endTime).getText().toString());
        edit(R.id.cycle).setText("28");
        // The test expects cell 10 to be saved as 17.
        pickSign(10);
        save();

        Info info = new DatabaseHelper(app()).getInfo();
        assertEquals(28, info.mPeriod);
        assertEquals(5, info.mDay);
        assertEquals(17, info.mConstellation);
        Record begin = new DatabaseHelper(app()).getRecord(day(-10));
        Record end = new DatabaseHelper(app()).getRecord(day(-6));
        assertTrue(begin.mIsBegin);
        assertTrue(end.mIsEnd);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backAsksToExit() {
        open();
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }

    private void assertRefused(String toast) {
        save();
        assertEquals(toast, lastToast());
        // A null info shows nothing was saved, and a null next start shows that MainActivity was
        // not opened.
        assertNull(new DatabaseHelper(app()).getInfo());
        assertNull(nextStartedActivity());
    }

    @Test
    public void refusesEachWrongInput() {
        open();
        assertRefused("为了给您提供更准确的服务，请至少输入月经开始时间");
        // The sign cell 0 picked here stays selected through the later fills on this same
        // activity.
        fill(1, 5, "28", "5", 0);
        // A begin one day in the future is refused, even with an end after it.
        assertRefused("请您输入正确的经期开始时间");
        fill(-5, -8, "28", "5", 0);
        assertRefused("结束时间不能早于开始时间");
        fill(-5, -5, "28", "5", 0);
        assertRefused("开始时间和结束时间不能在同一天");
        // A 66-day span is entered along with 66 days, so only the days value is out of range.
        fill(-70, -5, "28", "66", 0);
        assertRefused("请输入正确的行经天数");
        fill(-10, -6, "80", "5", 0);
        assertRefused("请输入正确周期天数");
        // The dates and both numbers pass alone; the refusal comes from the cycle of 20 being
        // shorter than the 25 days.
        fill(-30, -6, "20", "25", 0);
        assertRefused("周期天数不能少于经期天数的哦！！");
        // A fresh activity is needed, because the earlier fills left cell 0 selected and a missing
        // sign could not otherwise be reached.
        open();
        fill(-10, -6, "28", "5", -1);
        assertRefused("请选择星座！！");
    }
}
