package com.renretec.jingqi.util;

import android.util.Patterns;

public final class StringUtil {

	private StringUtil() {
		// NO-OP
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isEmptyOrWhitespace(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static String join(String[] array, String separator) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				buf.append(separator);
			}
			buf.append(array[i]);
		}
		return buf.toString();
	}

	/**
	 * A text longer than maxLength is cut to maxLength chars, the last three being "...".
	 */
	public static String abbreviate(String str, int maxLength) {
		if (str == null || str.length() <= maxLength) {
			return str;
		}
		return str.substring(0, maxLength - 3) + "...";
	}

	public static String strip(String str) {
		return str == null ? null : str.trim();
	}

	public static boolean isEmail(String str) {
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * null gives "", so the result can be appended as it is.
	 */
	public static String makeSafe(String str) {
		return str == null ? "" : str;
	}
}
