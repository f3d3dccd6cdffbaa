/*
 * Settings screen that opens the sub-screens for period info, constellation, about and feedback,
 * and runs the clear-records, clear-cache, backup and restore actions. Two toggles are backed by
 * the "passwordInfo" preferences: the password toggle shows whether a non-empty "password" string
 * is stored, and the warning toggle stores "warn_yes". Clearing records runs DeleteRecordTask,
 * which on success starts SetInfoActivity for a result. onActivityResult exits the app if that
 * screen was cancelled and re-syncs the password toggle when the password screen returns.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.ui.dialog.BackupDialog;
import com.renretec.jingqi.ui.dialog.RecoverDialog;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.StringUtil;
import com.garderel.guanjia.R;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseHeaderActivity {
  
  /**
   * Request codes that onActivityResult uses to tell the password screen's result from the info
   * setup screen's.
   */
  private static final int REQUEST_CODE_PASSWORD = 1;
  private static final int REQUEST_CODE_SET_INFO = 2;
  
  private SharedPreferences mSharedPreferences;
  private ToggleButton mPasswordToggle;
  private ToggleButton mWarnToggle;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    
    // Opened before setupViews and setupData, because both read the password and warning keys from
    // it.
    mSharedPreferences = getSharedPreferences("passwordInfo", Context.MODE_PRIVATE);
    setupViews();
    setupData();
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    
    getTitleTextView().setText(R.string.title_setting);
    
    getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
    getTitleLeftButton().setVisibility(View.VISIBLE);
    getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    
    findViewById(R.id.set_yuejing_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalUtil.startActivity(v.getContext(), SetYuejingInfoActivity.class);
      }
    });
    
    findViewById(R.id.set_xingzuo_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalUtil.startActivity(v.getContext(), SetXingzuoInfoActivity.class);
      }
    });
    
    findViewById(R.id.clear_record_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Deleting all records asks for confirmation first; the negative button has no listener,
        // so Cancel only closes the dialog.
        new AlertDialog.Builder(SettingActivity.this)
          .setTitle(R.string.dialog_title_alert)
          .setMessage("\u786e\u5b9a\u5220\u9664\u6240\u6709\u8bb0\u5f55\u5417?")
          .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The activity is passed as the task parameter; the task keeps it to show a toast or
              // to start SetInfoActivity afterwards.
              new DeleteRecordTask().execute(SettingActivity.this);
            }
          })
          .setNegativeButton(R.string.btn_cancel, null)
          .show();
      }
    });
    
    findViewById(R.id.clear_cache_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AsyncTask<Void, Void, Void>() {

          @Override
          protected Void doInBackground(Void... params) {
            // Runs on a background thread: the cache manager is cleaned first, then each direct
            // entry of the app cache directory is deleted. listFiles can return null, hence the
            // check. File.delete fails on a non-empty subdirectory, and its results are not
            // checked before onPostExecute shows the toast.
            getCacheManager().cleanCache(null, null);
            
            File cacheDir = getCacheDir();
            File[] files = cacheDir.listFiles();
            if (files != null && files.length > 0) {
              for (File f : files) {
                f.delete();
              }
            }
            
            return null;
          }
          
          @Override
          protected void onPostExecute(Void result) {
            GlobalUtil.shortToast(SettingActivity.this, R.string.toast_clear_cache_success);
          }
        }.execute();
      }
    });
    
    findViewById(R.id.backup_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new BackupDialog(SettingActivity.this).show();
      }
    });
    
    findViewById(R.id.recover_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new RecoverDialog(SettingActivity.this).show();
      }
    });
    
    findViewById(R.id.aboutus_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalUtil.startActivity(v.getContext(), AboutusActivity.class);
      }
    });
    
    findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener copies the contact field into the contact map on submit and fills the field
        // back from a stored contact map on reset. R.id.feedback_contact is looked up on the
        // feedback activity passed in, not on this screen.
        FeedBackListener listener = new FeedBackListener() {
          
          @Override
          public void onSubmitFB(Activity activity) {
            EditText contactEdit = (EditText)activity.findViewById(R.id.feedback_contact);
            Map<String, String> contactMap = new HashMap<String, String>();
            contactMap.put("contact", contactEdit.getText().toString());
            UMFeedbackService.setContactMap(contactMap);
          }
          
          @Override
          public void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap) {
            EditText contactEdit = (EditText)activity.findViewById(R.id.feedback_contact);
            if (contactMap != null) {
              contactEdit.setText(contactMap.get("contact"));
            }
          }
        };

        // The listener is registered before the feedback screen is opened, so that screen uses it.
        UMFeedbackService.setFeedBackListener(listener);
        UMFeedbackService.setGoBackButtonVisible();
        UMFeedbackService.openUmengFeedbackSDK(v.getContext());
      }
    });
    
    mPasswordToggle = (ToggleButton)findViewById(R.id.enable_password);
    // The toggle starts checked only when a non-empty password is stored. It is set before the
    // listener is attached, so this initial state neither opens the password screen nor removes
    // the password.
    mPasswordToggle.setChecked(StringUtil.isNotEmpty(mSharedPreferences.getString("password", null)));
    mPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning on opens SetPasswordActivity, and the toggle's final state is settled in
        // onActivityResult from whether a password was actually stored. Turning off removes the
        // password at once.
        if (isChecked) {
          Intent intent = new Intent(SettingActivity.this, SetPasswordActivity.class);
          startActivityForResult(intent, REQUEST_CODE_PASSWORD);
        } else {
          mSharedPreferences.edit().remove("password").commit();
        }
      }
    });
    
    mWarnToggle = (ToggleButton)findViewById(R.id.enable_warn);
    mWarnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSharedPreferences.edit().putBoolean("warn_yes", isChecked).commit();
      }
    });
  }

  @Override
  protected void setupData() {
    // The warning toggle defaults to on when no value is stored. setupViews has already attached
    // its listener, so if this call changes the toggle, it writes the same value back to warn_yes.
    mWarnToggle.setChecked(mSharedPreferences.getBoolean("warn_yes", true));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The password toggle is reset from storage whatever the result code, so cancelling the
    // password screen unchecks it again unless a password is stored.
    if (requestCode == REQUEST_CODE_PASSWORD) {
      String password = mSharedPreferences.getString("password", null);
      mPasswordToggle.setChecked(StringUtil.isNotEmpty(password));
    } else if (requestCode == REQUEST_CODE_SET_INFO) {
      if (resultCode == RESULT_CANCELED) {
        // Info setup was abandoned after all records were deleted
        GlobalUtil.exitApp(getActivity());
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  /**
   * Deletes all records on a background thread through DatabaseHelper.removeFromRecord. Being
   * static, it has no implicit reference to the outer activity; the activity arrives as the first
   * execute parameter and is kept for onPostExecute.
   */
  private static class DeleteRecordTask extends AsyncTask<Object, Void, Boolean> {

    private Activity mContext;
    
    @Override
    protected Boolean doInBackground(Object... params) {
      mContext = (Activity)params[0];
      return new DatabaseHelper(mContext).removeFromRecord();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
      if (result) {
        // Once every record is gone, the user is sent to SetInfoActivity for a result, using the
        // request code that onActivityResult handles.
        GlobalUtil.startActivityForResult(mContext, SetInfoActivity.class, REQUEST_CODE_SET_INFO);
      } else {
        GlobalUtil.shortToast(mContext, "\u6e05\u9664\u6240\u6709\u8bb0\u5f55\u5931\u8d25");
      }
    }
  }
  
}
