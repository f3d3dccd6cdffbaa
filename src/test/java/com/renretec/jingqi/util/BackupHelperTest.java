/*
 * Tests two guarantees behind restoring a backup. Unzipping skips entries whose path would leave
 * the target folder, and replacing records is all or nothing. zip writes a small archive whose
 * entries hold their own names as content. The first test builds archives with a ../ entry, checks
 * which files come out, and checks that a restore with nothing usable fails and keeps the saved
 * records. The second saves through saveToRecord with the replace flag.
 */
package com.renretec.jingqi.util;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {

    private static File zip(File file, String... names) throws Exception {
        // try-with-resources closes the stream, so the archive is complete before the helper reads
        // it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        return file;
    }

    @Test
    public void skipsEntriesThatWouldLandOutsideTheTargetFolder() throws Exception {
        File root = new File(app().getCacheDir(), "unzip");
        File target = new File(root, "out");
        root.mkdirs();

        // Of ../x and ok.txt, only ok.txt comes back, as target/ok.txt; ../x would have resolved
        // to root/x.
        ArrayList<File> files = BackupHelper.upzipFile(app(), zip(new File(root, "a.zip"), "../x", "ok.txt"), target);
        assertEquals(1, files.size());
        assertEquals(new File(target, "ok.txt"), files.get(0));
        assertFalse(new File(root, "x").exists());

        // nothing usable left: the restore fails and the records stay
        saveRecord(-1, true, false);
        // The only entry escapes the folder, so nothing is extracted and recoverData returns
        // false.
        assertFalse(BackupHelper.recoverData(app(), zip(new File(root, "b.zip"), "../jingqi.db")));
        assertNotNull(new DatabaseHelper(app()).getRecord(day(-1)));
    }

    @Test
    public void restoredRecordsReplaceAllOrNone() {
        saveRecord(-3, true, false);
        saveRecord(-2, false, true);
        Record record = new Record();
        record.mDate = day(-1);
        record.mWeight = 50f;
        ArrayList<Record> list = new ArrayList<Record>();
        list.add(record);
        DatabaseHelper db = new DatabaseHelper(app());

        // true replaces: the two earlier records go and only the new one remains.
        assertTrue(db.saveToRecord(list, true));
        ArrayList<Record> all = db.getRecordList(null, null, null, null, null);
        assertEquals(1, all.size());
        assertEquals(DateUtil.format(day(-1), "yyyy-MM-dd"), DateUtil.format(all.get(0).mDate, "yyyy-MM-dd"));
        // Id 1 for the sole record shows that the clear also restarted the numbering.
        assertEquals(1, all.get(0).mId);

        // a failure after the clear rolls the clear back
        assertFalse(db.saveToRecord(null, true));
        assertEquals(1, db.getRecordList(null, null, null, null, null).size());
    }
}
