/*
 * Has only a private constructor, so it cannot be instantiated.
 */
package com.renretec.jingqi.util;

public final class XMLUtil {

	private XMLUtil() {
		// NO-OP
	}
}
