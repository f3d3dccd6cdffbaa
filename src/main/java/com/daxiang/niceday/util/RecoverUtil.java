package com.daxiang.niceday.util;

import com.renretec.jingqi.Constants;
import com.renretec.jingqi.util.GlobalUtil;

import java.io.File;

public final class RecoverUtil {

	private RecoverUtil() {
		// NO-OP
	}

	/**
	 * True when the mailed backup has been copied to Constants.PATH_RECOVER_FROM_EMAIL_FILE.
	 */
	public static boolean isReadyForRecoverByGmail() {
		return GlobalUtil.isExternalMediaMounted() && new File(Constants.PATH_RECOVER_FROM_EMAIL_FILE).exists();
	}
}
