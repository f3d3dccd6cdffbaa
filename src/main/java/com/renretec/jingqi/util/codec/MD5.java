package com.renretec.jingqi.util.codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private MD5() {
		// NO-OP
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes, 32 chars long.
	 */
	public static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new IllegalStateException(e);
		}
	}
}
