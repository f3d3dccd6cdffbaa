/*
 * Keeps a single shared wrapper over the app's default SharedPreferences, built from the
 * application context and built again when that context changes. The methods ending in Asyn write
 * with apply, which returns at once. putSharedBoolean writes with commit, which finishes before it
 * returns and reports whether the write succeeded.
 */
package com.renretec.jingqi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One instance over the app's default shared preferences.
 */
public final class PreferenceManager {
	private static PreferenceManager sInstance;

	private Context mContext;
	private SharedPreferences mSharedPreferences;

	private PreferenceManager(Context context) {
		// getInstance compares this field with the current application context by identity to
		// decide whether to build a new instance.
		mContext = context;
		mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * One instance per application; a new application (as a test host starts) gets a new one.
	 */
	public static synchronized PreferenceManager getInstance(Context context) {
		// Holding the application context keeps an activity passed in here from living on in the
		// static field.
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new PreferenceManager(appContext);
		}
		return sInstance;
	}

	public boolean getSharedBoolean(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public boolean putSharedBoolean(String key, boolean value) {
		return mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void putSharedBooleanAsyn(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).apply();
	}

	public long getSharedLong(String key, long defValue) {
		return mSharedPreferences.getLong(key, defValue);
	}

	public void putSharedLongAsyn(String key, long value) {
		mSharedPreferences.edit().putLong(key, value).apply();
	}
}
