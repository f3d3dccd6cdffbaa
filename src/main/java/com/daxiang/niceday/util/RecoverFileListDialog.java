/*
 * Shows the .zip backups in the app's root folder as a list and restores the one tapped, off the
 * main thread. show() scans and sorts the folder first, and when nothing is found it returns
 * without opening the dialog, so onCreate, which reads mFiles, only runs after a scan that found
 * files. A tap starts RecoverTask, which shows a progress dialog, calls BackupHelper.recoverData
 * in the background, then dismisses the progress dialog, toasts the outcome and closes this list.
 */
package com.daxiang.niceday.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renretec.jingqi.Constants;
import com.renretec.jingqi.util.BackupHelper;
import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists the .zip backups in Constants.PATH_ROOT and restores the one tapped.
 */
public class RecoverFileListDialog extends AlertDialog implements AdapterView.OnItemClickListener {

	private Activity mContext;
	/**
	 * Set by show() before super.show(); list positions index straight into this array, so its
	 * order must match the order of the names shown.
	 */
	private File[] mFiles;

	public RecoverFileListDialog(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	public void show() {
		mFiles = new File(Constants.PATH_ROOT).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".zip");
			}
		});
		// listFiles gives null when the folder is missing or unreadable
		if (mFiles == null || mFiles.length == 0) {
			GlobalUtil.shortToast(mContext, "没有找到备份文件");
			return;
		}
		// File.compareTo compares pathnames, and all files share one folder, so this is name
		// order; e.g. a_1.zip comes before a_2.zip.
		Arrays.sort(mFiles);
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_file_list);

		String[] names = new String[mFiles.length];
		for (int i = 0; i < mFiles.length; i++) {
			names[i] = mFiles[i].getName();
		}
		ListView fileList = (ListView) findViewById(R.id.fileList);
		fileList.setAdapter(new ArrayAdapter<String>(mContext, R.layout.recover_file, R.id.fileName, names));
		fileList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position matches mFiles because onCreate built the names from mFiles in the same order.
		new RecoverTask().execute(mFiles[position]);
	}

	private class RecoverTask extends AsyncTask<File, Void, Boolean> {

		@Override
		protected Boolean doInBackground(File... params) {
			// The Boolean returned here chooses which toast onPostExecute shows.
			return BackupHelper.recoverData(mContext, params[0]);
		}

		@Override
		protected void onPreExecute() {
			// Id 256 must match the dismiss call in onPostExecute.
			GlobalUtil.safeShowDialog(mContext, 256);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			GlobalUtil.safeDismissDialog(mContext, 256);
			if (result) {
				GlobalUtil.shortToast(mContext, "还原成功");
			} else {
				GlobalUtil.shortToast(mContext, "还原失败");
			}
			// Closes the list whatever the outcome; the toast above is the only report of success
			// or failure.
			RecoverFileListDialog.this.dismiss();
		}
	}
}
