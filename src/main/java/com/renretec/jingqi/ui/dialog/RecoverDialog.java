/*
 * Lets the user pick where to restore data from, using the same mail and sd layout ids as the
 * backup dialog. The sd choice opens RecoverFileListDialog and closes this one, leaving file
 * selection to that dialog. The mail choice first asks RecoverUtil whether the emailed backup file
 * is in place. If it is not, an instruction alert is shown and its positive button closes this
 * dialog. If it is, RecoverFromEmailTask restores from Constants.PATH_RECOVER_FROM_EMAIL_FILE in
 * the background, shows the progress dialog id 256 on the host activity while it runs, and closes
 * this dialog only when the restore succeeds.
 */
package com.renretec.jingqi.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daxiang.niceday.util.RecoverFileListDialog;
import com.daxiang.niceday.util.RecoverUtil;
import com.renretec.jingqi.Constants;
import com.renretec.jingqi.util.BackupHelper;
import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;

import java.io.File;

public class RecoverDialog extends AlertDialog implements View.OnClickListener {

	private Activity mContext;

	protected RecoverDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public RecoverDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public RecoverDialog(Activity context) {
		super(context);
		mContext = context;
	}

	private TextView recover_mail;
	private TextView recover_sd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_recover_dialog);
		initScreen();
		setOnClickListenter();
	}

	private void initScreen() {
		recover_mail = (TextView) this.findViewById(R.id.mail);
		recover_sd = (TextView) this.findViewById(R.id.sd);
	}

	private void setOnClickListenter() {
		recover_mail.setOnClickListener(this);
		recover_sd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail:
			recoverFromGmail();
			break;
		case R.id.sd:
			recoverFromSD();
			// The file list dialog is a separate window whose show() has already been called, so
			// dismissing this dialog leaves it on screen.
			dismiss();
			break;
		}
	}

	private void recoverFromSD() {
		new RecoverFileListDialog(mContext).show();
	}

	private void recoverFromGmail() {
		if (!RecoverUtil.isReadyForRecoverByGmail()) {
			// The alert is built on mContext rather than on this dialog, and this dialog stays
			// open behind it until the positive button is pressed.
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("宝贝，Gmail恢复需将附件中的文件拷贝到SD卡的“jingqizhushou”文件下，非常感谢！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RecoverDialog.this.dismiss();
				}
			}).show();
		} else {
			new RecoverFromEmailTask().execute();
		}
	}

	private class RecoverFromEmailTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread; onPostExecute uses the Boolean result to decide whether the
			// dialog closes or stays open with a failure toast.
			return BackupHelper.recoverData(mContext, new File(Constants.PATH_RECOVER_FROM_EMAIL_FILE));
		}

		@Override
		protected void onPreExecute() {
			GlobalUtil.safeShowDialog(mContext, 256);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			GlobalUtil.safeDismissDialog(mContext, 256);
			if (result) {
				GlobalUtil.shortToast(mContext, "还原成功");
				RecoverDialog.this.dismiss();
			} else {
				GlobalUtil.shortToast(mContext, "还原失败");
			}
		}
	}
}
