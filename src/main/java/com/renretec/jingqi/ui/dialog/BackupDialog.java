/*
 * Offers two backup targets in a small dialog whose layout supplies the mail and sd text views.
 * onCreate inflates the layout, looks up both views and routes their clicks to onClick. The mail
 * choice opens BackupEmailActivity and closes the dialog. The sd choice runs BackupToSDCardTask,
 * which zips the database off the main thread while the host activity shows the progress dialog
 * with id 256. The dialog closes on success or when no media is mounted, but stays open after a
 * failed backup.
 */
package com.renretec.jingqi.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renretec.jingqi.Constants;
import com.renretec.jingqi.ui.BackupEmailActivity;
import com.renretec.jingqi.util.BackupHelper;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;

import java.io.File;

public class BackupDialog extends AlertDialog implements View.OnClickListener {

	private Activity mContext;

	protected BackupDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public BackupDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public BackupDialog(Activity context) {
		super(context);
		mContext = context;
	}

	private TextView backup_mail;
	private TextView backup_sd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before initScreen, or findViewById finds no views and the
		// listeners cannot be attached.
		setContentView(R.layout.third_backup_dialog);
		initScreen();
		setOnClickListenter();
	}

	private void initScreen() {
		backup_mail = (TextView) this.findViewById(R.id.mail);
		backup_sd = (TextView) this.findViewById(R.id.sd);
	}

	private void setOnClickListenter() {
		backup_mail.setOnClickListener(this);
		backup_sd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail:
			GlobalUtil.startActivity(mContext, BackupEmailActivity.class);
			dismiss();
			break;
		case R.id.sd:
			// Without mounted external storage the task is never started; a toast is shown and the
			// dialog closes instead.
			if (GlobalUtil.isExternalMediaMounted()) {
				new BackupToSDCardTask().execute();
			} else {
				GlobalUtil.shortToast(mContext, "无内存卡，无法备份！");
				this.dismiss();
			}
			break;
		}
	}

	private class BackupToSDCardTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The name follows the yyyy-MM-dd pattern, so two backups made on the same day target
			// the same zip file.
			File destFile = new File(Constants.PATH_ROOT, DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd") + ".zip");
			return BackupHelper.zipDatabaseFile(mContext, destFile);
		}

		@Override
		protected void onPreExecute() {
			GlobalUtil.safeShowDialog(mContext, 256);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			GlobalUtil.safeDismissDialog(mContext, 256);
			// On failure only a toast is shown and the dialog stays open, so the user can try
			// again.
			if (result) {
				GlobalUtil.shortToast(mContext, "备份成功！");
				BackupDialog.this.dismiss();
			} else {
				GlobalUtil.shortToast(mContext, "备份出错！");
			}
		}
	}

}
