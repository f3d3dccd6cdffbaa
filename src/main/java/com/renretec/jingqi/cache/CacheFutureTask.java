package com.renretec.jingqi.cache;

import java.util.concurrent.FutureTask;

/**
 * FutureTask that keeps a reference to the download task it runs.
 */
public class CacheFutureTask extends FutureTask<Object> {

    /**
     * Download task wrapped by this future.
     */
    private final DownloadTask mTask;

    /**
     * Creates a <tt>CacheFutureTask</tt> that will, upon running, execute the
     * given task, and arrange that <tt>get</tt> will return the
     * given result on successful completion.
     *
     * @param task   the runnable task
     * @param result the result to return on successful completion
     * @throws NullPointerException if the task is null
     */
    CacheFutureTask(DownloadTask task, Object result) {
        super(task, result);

        // FutureTask gives no access to the runnable it wraps. The task is kept here for callers
        // that need it after submission.
        mTask = task;
    }

    /**
     * @return the wrapped download task
     */
    DownloadTask getTask() {
        return mTask;
    }

}
