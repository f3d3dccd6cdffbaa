/*
 * Mails a backup of the user's data. The address is validated on the UI thread, then a background
 * task zips the database to a temporary file, builds an HTML table of every record, and sends both
 * through JavaMail. BackupTask shows the dialog with id 256 before the work and removes it
 * afterwards; BaseActivity turns that id into a progress dialog that cannot be cancelled. On
 * success the activity finishes; otherwise it stays open and shows an error toast.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daxiang.niceday.util.MyAuthenticator;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.EmailInfo;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.util.BackupHelper;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.StringUtil;
import com.garderel.guanjia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class BackupEmailActivity extends BaseActivity {

    private EditText mEmailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_mail);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        mEmailEdit = (EditText) findViewById(R.id.email_edit);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBackupEmail();
            }
        });

    }

    /**
     * The address is trimmed by StringUtil.strip before both checks, so surrounding spaces neither
     * count as input nor fail the format test. An empty field and a malformed one get separate
     * toasts.
     */
    private void sendBackupEmail() {
        final String email = StringUtil.strip(mEmailEdit.getText().toString());
        if (StringUtil.isEmpty(email)) {
            GlobalUtil.shortToast(this, "请输入邮箱地址");
            return;
        }
        if (!StringUtil.isEmail(email)) {
            GlobalUtil.shortToast(this, "请输入有效的邮箱地址");
            return;
        }
        new BackupTask(this).execute(email);
    }

    /**
     * Declared static, so its only link to the activity is the explicit mContext field.
     */
    private static class BackupTask extends AsyncTask<String, Void, Boolean> {

        private Activity mContext;

        BackupTask(Activity context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The file name jingqi.zip is fixed, and it is also the attachment name the recipient
            // sees, because sendEmail takes the part's name from the file.
            File sourceFile = new File(Helpers.getTempPath(mContext), "jingqi.zip");
            boolean ret = BackupHelper.zipDatabaseFile(mContext, sourceFile);
            // Mail is attempted only when zipping succeeded; a failed zip returns false straight
            // to onPostExecute.
            if (ret) {
                EmailInfo mailInfo = new EmailInfo();
                mailInfo.setMailServerHost("smtp.126.com");
                mailInfo.setMailServerPort("25");
                mailInfo.setValidate(true);
                mailInfo.setUserName("backup@mail.example");
                mailInfo.setPassword("YOUR_MAIL_PASSWORD");
                mailInfo.setFromAddress("backup@mail.example");
                // params[0] is the address validated in sendBackupEmail, which calls execute with
                // exactly that one argument.
                mailInfo.setToAddress(params[0]);
                mailInfo.setSubject("经期助手备份");
                mailInfo.setContent(getEmailContent());
                mailInfo.setAttachFile(sourceFile.getAbsolutePath());
                ret = sendEmail(mailInfo);
            }
            sourceFile.deleteOnExit();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            // Id 256 is the id that BaseActivity's DialogHandler maps to the waiting
            // ProgressDialog. The show and dismiss calls use the same id, so they act on the same
            // dialog.
            GlobalUtil.safeShowDialog(mContext, 256);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GlobalUtil.safeDismissDialog(mContext, 256);
            if (result) {
                GlobalUtil.shortToast(mContext, "Gmail备份成功！");
                mContext.finish();
            } else {
                GlobalUtil.shortToast(mContext, "备份出错！");
            }
        }

        /**
         * Builds the HTML body: a line with today's date formatted yyyy-MM-dd and restore
         * instructions, then a bordered table whose header row has eight columns matching the
         * Record fields written below.
         */
        private String getEmailContent() {
            StringBuffer emailText = new StringBuffer();
            emailText.append("您在").append(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd"))
                    .append("日备份了您的数据。</br>")
                    .append("如果您需要恢复此数据，请把附件中的ZIP文件拷贝到您的ＳＤ卡的“jingqizhushou”文件下面，非常感谢！</br></br>");

            emailText.append("<table border=\"1\" cellpadding=\"3\">");
            emailText.append(
                    "<tr><th>日期</th><th>经期开始</th><th>经期结束</th><th>体重</th><th>体温</th><th>症状</th><th>同房</th><th>备注</th></tr>");

            DatabaseHelper helper = new DatabaseHelper(mContext);
            // Every record is loaded with no selection and ordered by _date ascending, so rows
            // appear oldest first. With no records, only the header row is written.
            ArrayList<Record> rs = helper.getRecordList(null, null, null, "_date ASC", null);
            if (rs.size() > 0) {
                for (Record r : rs) {
                    emailText.append("<tr>");
                    emailText.append("<td>").append(DateUtil.format(r.mDate, "yyyy-MM-dd"))
                            .append("</td>");
                    // The begin and end flags are rendered as one of two fixed characters rather
                    // than as true or false.
                    emailText.append("<td align=\"center\">").append(r.mIsBegin ? "是" : "否")
                            .append("</td>");
                    emailText.append("<td align=\"center\">").append(r.mIsEnd ? "是" : "否")
                            .append("</td>");
                    emailText.append("<td align=\"center\">").append(r.mWeight).append("</td>");
                    emailText.append("<td align=\"center\">").append(r.mTemperature).append("</td>");
                    // Symptom, love and comment text pass through StringUtil.makeSafe before being
                    // appended, while weight and temperature are appended as their raw field
                    // values.
                    emailText.append("<td>")
                            .append(StringUtil
                                    .makeSafe(Helpers.getRecordSymptomText(mContext,
                                            r.mSymptomList)))
                            .append("</td>");
                    emailText.append("<td>")
                            .append(StringUtil
                                    .makeSafe(Helpers.getRecordLoveText(mContext, r.mLove)))
                            .append("</td>");
                    emailText.append("<td>").append(StringUtil.makeSafe(r.mComment)).append("</td>");
                    emailText.append("</tr>");
                }
            }

            emailText.append("</table>");
            return emailText.toString();
        }

        /**
         * Returns false only when JavaMail throws a MessagingException, which is logged through
         * GlobalUtil.logE. Any other exception propagates out of doInBackground.
         */
        public boolean sendEmail(EmailInfo mailInfo) {
            boolean result = true;

             MyAuthenticator authenticator = null;
             Properties pro = mailInfo.getProperties();
             // An authenticator with the configured user name and password is supplied only when
             // validation is on; otherwise the session is created without one.
             if (mailInfo.isValidate())
             {
                 authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
             }
             // Session.getDefaultInstance returns the process-wide default session, creating it
             // from these properties on its first use.
             Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
             try
             {
                 Message mailMessage = new MimeMessage(sendMailSession);
                 Address from = new InternetAddress(mailInfo.getFromAddress());
                 mailMessage.setFrom(from);
                 Address to = new InternetAddress(mailInfo.getToAddress());
                 mailMessage.setRecipient(Message.RecipientType.TO, to);
                 mailMessage.setSubject(mailInfo.getSubject());
                 mailMessage.setSentDate(new Date());

                 MimeBodyPart attachPart = new MimeBodyPart();
                 FileDataSource fds = new FileDataSource(mailInfo.getAttachFile());
                 attachPart.setDataHandler(new DataHandler(fds));
                 attachPart.setFileName(fds.getName());

                 // The "mixed" multipart carries the HTML body at index 0 and the zip at index 1,
                 // so mail clients show the table as the message text and the zip as an
                 // attachment.
                 MimeMultipart allMultipart = new MimeMultipart("mixed");
                 BodyPart html = new MimeBodyPart();
                 // The body is declared text/html in UTF-8, so the table markup and the Chinese
                 // text render as written.
                 html.setContent(mailInfo.getContent(), "text/html; charset=utf-8");
                 allMultipart.addBodyPart(html, 0);
                 allMultipart.addBodyPart(attachPart, 1);
                 mailMessage.setContent(allMultipart);
                 Transport.send(mailMessage);
             }
             catch (MessagingException ex)
             {
                 GlobalUtil.logE(mContext, ex.toString(), ex);
                 result = false;
             }
            return result;
        }
    }
}
