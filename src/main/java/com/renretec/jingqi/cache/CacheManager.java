package com.renretec.jingqi.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renretec.jingqi.cache.exception.CacheException;
import com.renretec.jingqi.cache.impl.DataTranslatorImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers requests from the cache, downloading what is missing. Identical requests share one
 * download; every listener is called back on the main thread.
 */
public class CacheManager {
    private static final int POOL_SIZE = 3;

    private static CacheManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IDataTranslator mDataTranslator = new DataTranslatorImpl();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Daemon, so idle download threads never keep the process alive.
                    Thread t = new Thread(r, CacheConstants.TAG);
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * Downloads in flight, one per distinct request.
     */
    private final HashMap<RequestInfo, CacheFutureTask> mTasks = new HashMap<RequestInfo, CacheFutureTask>();
    /**
     * Registrations not yet answered.
     */
    private final ArrayList<Registration> mRegistrations = new ArrayList<Registration>();

    private static class Registration {
        final int mRequestId;
        final RequestInfo mInfo;
        final OnCacheListener mListener;

        Registration(int requestId, RequestInfo info, OnCacheListener listener) {
            mRequestId = requestId;
            mInfo = info;
            mListener = listener;
        }
    }

    private CacheManager(Context context) {
        mContext = context;
    }

    /**
     * One instance per application; a new application (as a test host starts) gets a new one.
     */
    public static synchronized CacheManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext)
            sInstance = new CacheManager(appContext);
        return sInstance;
    }

    /**
     * The listener gets the response for this request under requestId: from the cached file if
     * it is still valid, else once the download finishes.
     */
    public void register(int requestId, RequestInfo info, OnCacheListener listener) {
        final Registration reg = new Registration(requestId, info, listener);
        synchronized (this) {
            mRegistrations.add(reg);
        }

        File file = CacheFiles.getCacheFile(mContext, this, info);
        if (file != null) {
            final Object response = mDataTranslator.translator(mContext, info, Uri.fromFile(file));
            // An unreadable file is fetched again.
            if (response != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean waiting;
                        synchronized (CacheManager.this) {
                            waiting = mRegistrations.remove(reg);
                        }
                        if (waiting)
                            reg.mListener.onCacheSuccess(reg.mRequestId, reg.mInfo, response);
                    }
                });
                return;
            }
        }

        synchronized (this) {
            if (!mTasks.containsKey(info)) {
                CacheFutureTask task = new CacheFutureTask(new DownloadTask(mContext, this, info), null);
                mTasks.put(info, task);
                mExecutor.execute(task);
            }
        }
    }

    /**
     * Drops every registration of the listener; downloads go on and still fill the cache.
     */
    public synchronized void unregister(OnCacheListener listener) {
        Iterator<Registration> iter = mRegistrations.iterator();
        while (iter.hasNext()) {
            if (iter.next().mListener == listener)
                iter.remove();
        }
    }

    /**
     * Drops one registration; with cancel, the download stops once nobody else waits for it.
     */
    public synchronized void unregister(int requestId, RequestInfo info, OnCacheListener listener,
            boolean cancel) {
        boolean othersWaiting = false;
        Iterator<Registration> iter = mRegistrations.iterator();
        while (iter.hasNext()) {
            Registration reg = iter.next();
            if (!reg.mInfo.equals(info))
                continue;
            if (reg.mRequestId == requestId && reg.mListener == listener)
                iter.remove();
            else
                othersWaiting = true;
        }
        if (cancel && !othersWaiting) {
            CacheFutureTask task = mTasks.remove(info);
            if (task != null)
                task.cancel(true);
        }
    }

    /**
     * Deletes the matching cache rows and their files; null selection and args delete all.
     */
    public void cleanCache(String selection, String[] selectionArgs) {
        Cursor cursor = mContext.getContentResolver().query(CacheFiles.CONTENT_URI,
                new String[]{CacheFiles.FILE_PATH}, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
            cursor.close();
        }
        CacheFiles.removeCache(mContext, selection, selectionArgs);
    }

    /**
     * Called on the download thread; answers everyone waiting for that request on the main
     * thread. A cancelled download has nobody left to answer.
     */
    void onDownloadFinished(final DownloadTask task, final Object response,
            final CacheException error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestInfo info = task.getRequestInfo();
                ArrayList<Registration> waiting = new ArrayList<Registration>();
                synchronized (CacheManager.this) {
                    CacheFutureTask current = mTasks.get(info);
                    if (current == null || current.getTask() != task)
                        return;
                    mTasks.remove(info);
                    Iterator<Registration> iter = mRegistrations.iterator();
                    while (iter.hasNext()) {
                        Registration reg = iter.next();
                        if (reg.mInfo.equals(info)) {
                            waiting.add(reg);
                            iter.remove();
                        }
                    }
                }
                for (Registration reg : waiting) {
                    if (error == null)
                        reg.mListener.onCacheSuccess(reg.mRequestId, reg.mInfo, response);
                    else
                        reg.mListener.onCacheFailed(reg.mRequestId, reg.mInfo, error);
                }
            }
        });
    }
}
