/*
 * Copies a file's bytes through a 2048-byte buffer and closes both streams whether or not the copy
 * fails.
 */
package com.renretec.jingqi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
	private static final int BUFF_SIZE = 2048;

	private FileUtil() {
		// NO-OP
	}

	/**
	 * Overwrites toFile with the bytes of fromFile.
	 */
	public static void copyFile(File fromFile, File toFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(fromFile);
			os = new FileOutputStream(toFile);
			byte[] buf = new byte[BUFF_SIZE];
			int readLen;
			while ((readLen = is.read(buf)) > 0) {
				os.write(buf, 0, readLen);
			}
			os.flush();
		} finally {
			// Close failures are ignored, so an exception from the copy itself is the one that
			// reaches the caller.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
