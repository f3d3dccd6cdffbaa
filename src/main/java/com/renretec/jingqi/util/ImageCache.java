/*
 * Keeps decoded icons in a small in-memory map of soft references and fetches missing ones through
 * CacheManager. A miss registers one cache request per icon code and queues the caller's listener.
 * When the request ends, the shared mOnCacheListener stores a successful drawable, notifies that
 * code's queued listeners and drops the queue. The map is ordered by access and, once it reaches
 * MAX_SIZE, is trimmed back to NORMAL_SIZE, least recently used codes first. Both maps are static
 * and shared by all callers, and sIconMap is guarded by its own lock.
 */
package com.renretec.jingqi.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renretec.jingqi.api.ApiRequest;
import com.renretec.jingqi.cache.CacheFiles;
import com.renretec.jingqi.cache.CacheManager;
import com.renretec.jingqi.cache.OnCacheListener;
import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.cache.exception.CacheException;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageCache {
	/**
	 * Example: when a put brings the map to 40 entries, the 10 least recently accessed are
	 * removed, leaving 30.
	 */
	private static final int MAX_SIZE = 40;
	private static final int NORMAL_SIZE = 30;
	private static final int CACHE_ID_ICON = -1;

	/**
	 * The true argument orders iteration by access, so the first entry is the one least recently
	 * read or written. A get therefore changes the map's order, which is why reads also take the
	 * lock.
	 */
	private final static LinkedHashMap<String, SoftReference<BitmapDrawable>> sIconMap = new LinkedHashMap<String, SoftReference<BitmapDrawable>>(
			NORMAL_SIZE, 0.75f, true);

	/**
	 * Maps an icon code to the listeners waiting on its request; a code is present from
	 * loadInBackground until handleCallback or remove takes it out.
	 */
	private static final ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>> sListeners = new ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>>(
			NORMAL_SIZE);

	private static final OnCacheListener mOnCacheListener = new OnCacheListener() {

		@Override
		public void onCacheFailed(int notifyID, RequestInfo requestInfo,
				CacheException exception) {
			// requestInfo.mObject carries the icon code that loadInBackground stored there.
			handleCallback(null, (String) requestInfo.mObject, false);
		}

		@Override
		public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
				Object obj) {
			BitmapDrawable dr = (BitmapDrawable) obj;
			handleCallback(dr, (String) requestInfo.mObject, true);
		}
	};

	public interface OnIconLoadCompleteListener {
		void onLoadComplete(String iconCode, boolean isSuccess, Drawable icon);
	}

	/**
	 * The waiting set is removed in finally, so a listener that throws does not leave the code
	 * looking busy, and the next miss starts a new request. On failure, listeners receive null as
	 * the icon.
	 */
	private static void handleCallback(BitmapDrawable icon, String iconCode,
			boolean isSuccess) {
		if (iconCode == null)
			return;

		if (isSuccess && icon != null)
			put(iconCode, icon);

		try {
			HashSet<OnIconLoadCompleteListener> waitList = sListeners.get(iconCode);
			if (waitList != null) {
				for (OnIconLoadCompleteListener l : waitList) {
					if (l != null)
						l.onLoadComplete(iconCode, isSuccess, icon);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		} finally {
			sListeners.remove(iconCode);
		}
	}

	/**
	 * The file name is turned into a size-specific cache key before lookup; an empty name or "0"
	 * returns null and starts no request.
	 */
	public static Drawable get(Context context, String fileName, int width,
			int height, OnIconLoadCompleteListener listener) {
		if (!TextUtils.isEmpty(fileName) && !fileName.equals("0"))
			return get(context, genImageFileName(fileName, width, height),
					listener, false);

		return null;
	}

	/**
	 * Example: "a.png" with width 100 and height 0 gives "a.png--100--1"; with height 50 it gives
	 * "a.png--100-50-1".
	 */
	public static String genImageFileName(String fileName, int width, int height) {
		if (TextUtils.isEmpty(fileName))
			return null;

		String cacheName = null;
		if (height == 0)
			cacheName = fileName + "--" + width + "--1";
		else
			cacheName = fileName + "--" + width + "-" + height + "-1";
		return cacheName;
	}

	public static File getImageFile(Context context, String fileName,
			int width, int height) {
		if (TextUtils.isEmpty(fileName))
			return null;

		return getImageFile(context, genImageFileName(fileName, width, height));
	}

	public static File getImageFile(Context context, String cacheName) {
		if (TextUtils.isEmpty(cacheName))
			return null;

		return CacheFiles.getCacheFile(context.getApplicationContext(),
				CacheManager.getInstance(context.getApplicationContext()),
				ApiRequest.getImageRequest(cacheName));
	}

	public static Drawable get(Context context, String iconCode,
			OnIconLoadCompleteListener listener) {
		return get(context, iconCode, listener, false);
	}

	/**
	 * Returns a cached drawable at once; otherwise returns null and, given a context, starts or
	 * joins a background load whose result reaches listener. With a null context, a miss returns
	 * null and listener is never called.
	 */
	public static Drawable get(Context context, String iconCode,
			OnIconLoadCompleteListener listener, boolean checkSetting) {
		if (StringUtil.isEmptyOrWhitespace(iconCode))
			return null;

		BitmapDrawable icon = get(iconCode);
		if (icon != null)
			return icon;

		if (context != null)
			loadInBackground(context.getApplicationContext(), iconCode, listener);
		return null;
	}

	public static BitmapDrawable get(String iconCode) {
		if (StringUtil.isEmptyOrWhitespace(iconCode))
			return null;

		synchronized (sIconMap) {
			BitmapDrawable icon = null;
			SoftReference<BitmapDrawable> sr = sIconMap.get(iconCode);
			if (sr != null)
				icon = sr.get();

			// A drawable whose bitmap is recycled counts as a miss, yet its entry stays in the
			// map.
			if (icon != null && icon.getBitmap() != null
					&& icon.getBitmap().isRecycled())
				return null;
			else
				return icon;
		}
	}

	/**
	 * Only the first caller for a code registers a request; later callers join the same set, and a
	 * listener added twice is kept once because the set is a HashSet.
	 */
	private static final void loadInBackground(Context context, String iconCode,
			OnIconLoadCompleteListener listener) {
		HashSet<OnIconLoadCompleteListener> waitList = sListeners.get(iconCode);
		if (waitList == null) {
			waitList = new HashSet<OnIconLoadCompleteListener>();
			sListeners.put(iconCode, waitList);
			waitList.add(listener);
			RequestInfo requestInfo = ApiRequest.getImageRequest(iconCode);
			requestInfo.mObject = iconCode;
			CacheManager.getInstance(context).register(CACHE_ID_ICON, requestInfo,
					mOnCacheListener);
		} else {
			waitList.add(listener);
		}
	}

	/**
	 * Replacing an entry passes the old reference to entryRemoved, which detaches the old
	 * drawable's callback.
	 */
	public static void put(String iconCode, BitmapDrawable icon) {
		if (StringUtil.isEmptyOrWhitespace(iconCode) || icon == null)
			return;

		SoftReference<BitmapDrawable> newValue = new SoftReference<BitmapDrawable>(
				icon);

		SoftReference<BitmapDrawable> oldValue = null;
		synchronized (sIconMap) {
			oldValue = sIconMap.put(iconCode, newValue);
		}

		if (oldValue != null)
			entryRemoved(false, iconCode, oldValue, newValue);

		if (sIconMap.size() >= MAX_SIZE)
			trimToSize(NORMAL_SIZE);
	}

	/**
	 * Removes one entry per pass under the lock and calls entryRemoved outside it.
	 */
	private static void trimToSize(int maxSize) {
		while (true) {
			String key;
			SoftReference<BitmapDrawable> value;
			synchronized (sIconMap) {
				if (sIconMap.size() <= maxSize)
					break;

				if (sIconMap.isEmpty()) {
					break;
				}

				Map.Entry<String, SoftReference<BitmapDrawable>> toEvict = sIconMap
						.entrySet().iterator().next();
				key = toEvict.getKey();
				value = toEvict.getValue();
				sIconMap.remove(key);
			}

			entryRemoved(true, key, value, null);
		}
	}

	/**
	 * Only the old drawable is touched: its Drawable callback is cleared if the soft reference
	 * still holds it. evicted and newValue do not change what happens.
	 */
	private static void entryRemoved(boolean evicted, String key,
			SoftReference<BitmapDrawable> oldValue,
			SoftReference<BitmapDrawable> newValue) {
		BitmapDrawable oldBitmap = null;
		if (oldValue != null)
			oldBitmap = oldValue.get();
		if (oldBitmap != null) {
			oldBitmap.setCallback(null);
		}
	}

	/**
	 * A code in the map is dropped from memory; a code not in the map is taken to be loading, and
	 * its request is unregistered from CacheManager instead. Either way its waiting listeners are
	 * dropped without being called.
	 */
	public static void remove(Context context, String... iconCodeArray) {
		if (iconCodeArray != null) {
			for (String iconCode : iconCodeArray) {
				if (StringUtil.isEmptyOrWhitespace(iconCode))
					continue;

				SoftReference<BitmapDrawable> value;
				synchronized (sIconMap) {
					value = sIconMap.remove(iconCode);
				}
				if (value != null)
					entryRemoved(false, iconCode, value, null);
				else {
					CacheManager.getInstance(context.getApplicationContext())
							.unregister(CACHE_ID_ICON,
									ApiRequest.getImageRequest(iconCode),
									mOnCacheListener, true);
				}
				sListeners.remove(iconCode);
			}
		}
	}

	/**
	 * Requests already registered with CacheManager are left registered.
	 */
	public static void clear() {
		synchronized (sIconMap) {
			trimToSize(-1); // -1 evicts every entry

			sListeners.clear();
			System.gc();
		}
	}
}
