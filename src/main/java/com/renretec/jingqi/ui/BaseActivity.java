/*
 * Common base for the app's activities. On create it binds each activity to the shared
 * CacheManager and to a dialog factory; on destroy it unregisters the activity from the cache; and
 * it reports resume and pause to both analytics SDKs. Subclasses override whichever empty hooks
 * they need: setupViews, setupData, getContentViews and the cache callbacks. When an activity runs
 * embedded under a parent, back presses and getActivity are routed to that parent.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.renretec.jingqi.LehoApplication;
import com.renretec.jingqi.cache.CacheManager;
import com.renretec.jingqi.cache.OnCacheListener;
import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.cache.exception.CacheException;
import com.garderel.guanjia.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements OnCacheListener {

    /**
     * Custom result code; -2 keeps clear of RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_DELETE = -2;

    private CacheManager mCacheManager;
    private DialogHandler mDialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCacheManager = CacheManager.getInstance(getApplicationContext());
        mDialogHandler = new DialogHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering this listener here means cache callbacks no longer target the activity
        // once it is destroyed.
        mCacheManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
    }

    protected void setupViews() {
        // for sub-classes
    }

    protected void setupData() {
        // for sub-classes
    }

    protected View[] getContentViews() {
        // for sub-classes
        return null;
    }

    /**
     * A null array and null entries are both skipped, so callers can pass views that were never
     * found.
     */
    void changeViewVisibility(int visibility, View... views) {
        if (views != null) {
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(visibility);
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // An embedded activity forwards back to its parent, so the container handles the press
        // instead of only the child finishing.
        if (getParent() != null) {
            getParent().onBackPressed();

        } else {
            super.onBackPressed();
        }
    }
    
    public LehoApplication getLehoApplication() {
        return (LehoApplication) getApplication();
    }

    public Activity getActivity() {
        // Returns the hosting parent when there is one, so callers get the top-level activity.
        return getParent() != null ? getParent() : this;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids known to DialogHandler are built there; any other id falls back to the framework
        // implementation.
        Dialog dialog = mDialogHandler.onCreateDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private static class DialogHandler {

        private Activity mActivity;

        DialogHandler(Activity activity) {
            mActivity = activity;
        }

        public Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch (id) {
                // progress dialog
                case 256:
                    // Id 256 is the waiting dialog used by background tasks such as BackupTask. It
                    // cannot be cancelled, so it stays up until the task dismisses it.
                    dialog = new ProgressDialog(mActivity);
                    ((ProgressDialog) dialog).setMessage(mActivity.getString(R.string.dialog_waiting));
                    dialog.setCancelable(false);
                    break;
            }
            return dialog;
        }
    }
}
