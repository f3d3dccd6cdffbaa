package com.renretec.jingqi.ui;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import com.garderel.guanjia.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.renretec.jingqi.Constants;
import com.renretec.jingqi.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import static com.renretec.jingqi.TestSupport.day;
import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private GreenMail mGreenMail;

    @After
    public void tearDown() {
        if (mGreenMail != null) {
            mGreenMail.stop();
        }
    }

    /** Settings' backup button and the dialog it shows. */
    private Dialog openBackup() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.backup_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backsUpToTheSdCardOnlyWithACard() throws Exception {
        saveCycle(28, 5, 0, -10);
        new File(Constants.PATH_ROOT).mkdirs();
        File zip = new File(Constants.PATH_ROOT, DateUtil.format(day(0), "yyyy-MM-dd") + ".zip");
        zip.delete();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Dialog dialog = openBackup();
        dialog.findViewById(R.id.sd).performClick();
        settle();
        assertEquals("无内存卡，无法备份！", lastToast());
        assertFalse(dialog.isShowing());
        assertFalse(zip.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog = openBackup();
        dialog.findViewById(R.id.sd).performClick();
        settle();
        assertEquals("备份成功！", lastToast());
        assertFalse(dialog.isShowing());
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.getEntry("jingqi.db");
            assertTrue(entry.getSize() > 0);
        }
    }

    @Test
    public void mailsTheBackupToAValidAddress() throws Exception {
        mGreenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        mGreenMail.setUser("backup@mail.example", "backup@mail.example", "YOUR_MAIL_PASSWORD");
        mGreenMail.start();
        saveCycle(28, 5, 0, -10);

        openBackup().findViewById(R.id.mail).performClick();
        BackupEmailActivity activity = (BackupEmailActivity) follow(nextStartedActivity());
        EditText email = (EditText) activity.findViewById(R.id.email_edit);
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("请输入邮箱地址", lastToast());
        email.setText("user@mail");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("请输入有效的邮箱地址", lastToast());

        email.setText("user@mail.example");
        activity.findViewById(R.id.send_button).performClick();
        assertTrue(mGreenMail.waitForIncomingEmail(10000, 1));
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            settle();
        }
        assertEquals("Gmail备份成功！", lastToast());
        assertTrue(activity.isFinishing());

        MimeMessage message = mGreenMail.getReceivedMessages()[0];
        assertEquals("user@mail.example", message.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) message.getContent();
        String table = (String) parts.getBodyPart(0).getContent();
        assertTrue(table.contains("<td>" + DateUtil.format(day(-10), "yyyy-MM-dd") + "</td>"));
        assertEquals("jingqi.zip", parts.getBodyPart(1).getFileName());
    }
}
