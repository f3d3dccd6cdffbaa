/*
 * Tests the restore paths offered by SettingActivity's recover dialog. setUp reports external
 * storage as mounted and empties the Constants.PATH_ROOT folder, so only files a test writes there
 * can be listed. The first test zips the current database as a dated backup, changes the records
 * and info, then restores that zip from the SD list. The second writes a zip in the old app's
 * layout, a "niceday" SQLite database plus setting.xml, at the mail-recovery path. It then checks
 * how that zip's rows and settings are mapped onto the current records and info.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.Constants;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.BackupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private SettingActivity mSettings;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Constants.PATH_ROOT);
        // mkdirs comes first because listFiles returns null for a folder that does not exist, and
        // the loop would then throw.
        root.mkdirs();
        for (File f : root.listFiles()) {
            f.delete();
        }
        mSettings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks the recover button and returns the newest dialog, which is the one that click opened.
     */
    private Dialog openRestore() {
        mSettings.findViewById(R.id.recover_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Record record(int offset) {
        // Reads the record stored for the day at that offset; the tests expect null where no
        // record exists.
        return new DatabaseHelper(app()).getRecord(day(offset));
    }

    @Test
    public void restoresTheBackupChosenFromTheSdList() throws Exception {
        saveCycle(28, 5, 0, -10);
        // The backup captures the begin at -10 and the end at -6. notes.txt is added so the list
        // must skip a file that is not a zip, which leaves one entry.
        BackupHelper.zipDatabaseFile(app(), new File(Constants.PATH_ROOT, "2000-01-01.zip"));
        new File(Constants.PATH_ROOT, "notes.txt").createNewFile();
        // The state is changed after the backup (records wiped, a begin at -1, cycle 35), so each
        // of these must be undone by the restore.
        new DatabaseHelper(app()).removeFromRecord();
        saveRecord(-1, true, false);
        Info info = app().getInfo();
        info.mPeriod = 35;
        new DatabaseHelper(app()).saveToInfo(info);

        Dialog restore = openRestore();
        restore.findViewById(R.id.sd).performClick();
        // Choosing SD closes the restore dialog and opens a second dialog with the file list.
        assertFalse(restore.isShowing());
        Dialog list = ShadowDialog.getLatestDialog();
        ListView files = (ListView) list.findViewById(R.id.fileList);
        assertEquals(1, files.getCount());
        assertEquals("2000-01-01.zip", files.getItemAtPosition(0));
        files.performItemClick(files.getChildAt(0), 0, 0);
        // The restore is left to finish before the toast and data are read.
        settle();

        assertEquals("还原成功", lastToast());
        assertFalse(list.isShowing());
        assertTrue(record(-10).mIsBegin);
        assertTrue(record(-6).mIsEnd);
        // The begin at -1 is gone and the cycle is back to 28, which shows the backup replaced the
        // current data instead of merging with it.
        assertNull(record(-1));
        assertEquals(28, app().getInfo().mPeriod);
    }

    private static void oldRecord(SQLiteDatabase db, int offset, int menstrual, int fang, int yao, int tao,
            int more, int less, float weight, float temperature, String content) {
        // Fills one row of the old diary_record table. patch is always 0, and d_date is the day in
        // epoch milliseconds.
        ContentValues cv = new ContentValues();
        cv.put("menstrual", menstrual);
        cv.put("fang", fang);
        cv.put("yao", yao);
        cv.put("tao", tao);
        cv.put("more", more);
        cv.put("less", less);
        cv.put("patch", 0);
        cv.put("weight", weight);
        cv.put("temperature", temperature);
        cv.put("content", content);
        cv.put("d_date", day(offset).getTime());
        db.insert("diary_record", null, cv);
    }

    /** The old app's backup: its niceday database and setting.xml. */
    private static void writeOldBackup(File zip) throws Exception {
        File dir = new File(app().getCacheDir(), "old");
        dir.mkdirs();
        File niceday = new File(dir, "niceday");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(niceday, null);
        // The table is created with the old column names, since the restore reads this schema
        // rather than the current one.
        db.execSQL("CREATE TABLE diary_record (_id INTEGER PRIMARY KEY, menstrual INTEGER, fang INTEGER, "
                + "yao INTEGER, tao INTEGER, more INTEGER, less INTEGER, patch INTEGER, weight REAL, "
                + "temperature REAL, content TEXT, d_date INTEGER)");
        // The rows cover menstrual values 2, 3, 4 and 0. The assertions below expect a begin only,
        // an end only, both, and no record for the last row.
        oldRecord(db, -12, 2, 1, 1, 0, 1, 0, 50.5f, 0f, null);
        oldRecord(db, -8, 3, 1, 0, 1, 0, 1, 0f, 36.6f, "ok");
        oldRecord(db, -5, 4, 1, 0, 0, 0, 0, 0f, 0f, null);
        oldRecord(db, -3, 0, 0, 1, 1, 0, 0, 0f, 0f, "");
        db.close();
        // setting.xml uses the SharedPreferences XML format. Its cycle_days of 30 and
        // menstrual_days of 6 are expected to come back as the info's period and day.
        String setting = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<int name=\"cycle_days\" value=\"30\" />\n<int name=\"menstrual_days\" value=\"6\" />\n</map>\n";
        // try-with-resources closes the stream, which writes the zip's central directory before
        // the restore reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("niceday"));
            out.write(Files.readAllBytes(niceday.toPath()));
            out.putNextEntry(new ZipEntry("setting.xml"));
            out.write(setting.getBytes("UTF-8"));
        }
    }

    @Test
    public void restoresTheMailedOldAppBackupOnceCopied() throws Exception {
        // A begin at -40 that is absent from the old backup; its loss below shows the backup
        // replaced the data.
        saveCycle(28, 5, 0, -40);

        Dialog restore = openRestore();
        // With no file at the mail-recovery path yet, the mail button shows a message asking for
        // the attachment to be copied, and confirming it closes the restore dialog.
        restore.findViewById(R.id.mail).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("宝贝，Gmail恢复需将附件中的文件拷贝到SD卡的“jingqizhushou”文件下，非常感谢！",
                shadowOf(help).getMessage().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(restore.isShowing());

        // The file is written only now, so the same button, pressed on a fresh dialog, restores
        // instead of showing the message.
        writeOldBackup(new File(Constants.PATH_RECOVER_FROM_EMAIL_FILE));
        restore = openRestore();
        restore.findViewById(R.id.mail).performClick();
        settle();
        assertEquals("还原成功", lastToast());
        assertFalse(restore.isShowing());

        assertNull(record(-40));
        Record begin = record(-12);
        assertTrue(begin.mIsBegin && !begin.mIsEnd);
        // The old fang, yao and tao flags 1, 1, 0 are expected as a love value of 2, and more set
        // with less clear as symptom level 3.
        assertEquals(2, begin.mLove);
        assertEquals(3, begin.mSymptomList.get(0).mLevel);
        assertEquals(50.5f, begin.mWeight, 0.01f);
        Record end = record(-8);
        assertTrue(end.mIsEnd && !end.mIsBegin);
        // For this row, flags 1, 0, 1 are expected as love 3, and less set with more clear as
        // symptom level 1.
        assertEquals(3, end.mLove);
        assertEquals(1, end.mSymptomList.get(0).mLevel);
        assertEquals(36.6f, end.mTemperature, 0.01f);
        assertEquals("ok", end.mComment);
        Record both = record(-5);
        assertTrue(both.mIsBegin && both.mIsEnd);
        assertEquals(1, both.mLove);
        // a row with nothing in it is dropped
        assertNull(record(-3));
        Info info = new DatabaseHelper(app()).getInfo();
        assertEquals(30, info.mPeriod);
        assertEquals(6, info.mDay);
    }
}
