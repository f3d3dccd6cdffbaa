package com.renretec.jingqi;

import android.os.Environment;

public final class Constants {

	/**
	 * The app's folder on external storage: backups, the mailed jingqi.zip and temp files.
	 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/jingqizhushou";
	public static final String PATH_TEMP = PATH_ROOT + "/temp";
	public static final String PATH_RECOVER_FROM_EMAIL_FILE = PATH_ROOT + "/jingqi.zip";

	public static final String DEFAULT_CHARSET = "UTF-8";

	private Constants() {
		// NO-OP
	}
}
