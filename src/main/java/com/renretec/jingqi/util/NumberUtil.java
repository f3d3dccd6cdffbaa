/*
 * Parses numbers from text and returns a default instead of throwing when the text is not a
 * number.
 */
package com.renretec.jingqi.util;

public final class NumberUtil {

	private NumberUtil() {
		// NO-OP
	}

	/**
	 * 0 when the text is not a number.
	 */
	public static int toInt(String str) {
		return toInt(str, 0);
	}

	public static int toInt(String str, int defaultValue) {
		try {
			// parseInt also throws NumberFormatException for null or "1.5", so both give the
			// default.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float toFloat(String str, float defaultValue) {
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
