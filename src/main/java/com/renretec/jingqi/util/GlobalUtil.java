package com.renretec.jingqi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renretec.jingqi.ui.MainActivity;

public final class GlobalUtil {
	private static final String TAG = "GlobalUtil";

	private GlobalUtil() {
		// NO-OP
	}

	public static void logE(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	/**
	 * Logs under the class name of the given context.
	 */
	public static void logE(Context context, String msg, Throwable tr) {
		Log.e(context.getClass().getSimpleName(), msg, tr);
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void startActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static void shortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isExternalMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Shows the activity's managed dialog unless the activity is finishing.
	 */
	public static void safeShowDialog(Activity activity, int id) {
		if (!activity.isFinishing()) {
			activity.showDialog(id);
		}
	}

	public static void safeDismissDialog(Activity activity, int id) {
		try {
			activity.dismissDialog(id);
		} catch (IllegalArgumentException e) {
			// the dialog was never shown, or the activity is already destroyed
		}
	}

	/**
	 * The manifest's versionName, or null if the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logE(context, e.toString(), e);
			return null;
		}
	}

	/**
	 * Opens the download link in a browser.
	 */
	public static void startDownloadFile(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * Brings MainActivity to the top with "extra_exit", which makes it finish, and finishes the
	 * given activity.
	 */
	public static void exitApp(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_exit", true);
		activity.startActivity(intent);
		activity.finish();
	}
}
