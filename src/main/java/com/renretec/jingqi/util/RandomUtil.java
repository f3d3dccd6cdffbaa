/*
 * Static helpers for random values; the numeric ones share one generator, while randomString
 * returns a fresh random UUID.
 */
package com.renretec.jingqi.util;

import android.os.SystemClock;

import java.util.Random;
import java.util.UUID;

/**
 * Generate all kind of random data
 * 
 * 
 */
public final class RandomUtil {
	/**
	 * Seeded with milliseconds since boot and shared by every numeric method.
	 */
	private static final Random sRandom = new Random(SystemClock.uptimeMillis());

	private RandomUtil() {
		// NO-OP
	}

	public static String randomString() {
		return UUID.randomUUID().toString();
	}

	public static long randomLong() {
		return sRandom.nextLong();
	}

	public static long randomPositiveLong() {
		return Math.abs(randomLong());
	}

	public static int randomInt() {
		return sRandom.nextInt();
	}

	public static int randomInt(int max) {
		// Returns 0 to max minus 1; a max of zero or below makes Random throw
		// IllegalArgumentException.
		return sRandom.nextInt(max);
	}

	public static int randomPositiveInt() {
		return Math.abs(randomInt());
	}

	public static boolean randomBoolean() {
		return sRandom.nextBoolean();
	}

	public static float randomFloat() {
		return sRandom.nextFloat();
	}

	public static double randomDouble() {
		return sRandom.nextDouble();
	}

}
