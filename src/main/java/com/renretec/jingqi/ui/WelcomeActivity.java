/*
 * Launch screen that starts three jobs: a one-time migration from an old database file, a one-shot
 * alarm that sends a notification broadcast, and a one-time home-screen shortcut request. The
 * migration runs in a background task. When it ends, a Handler posts the next step so the screen
 * stays up at least MIN_STAY_TIME in total, then opens PasswordLoginActivity if a password is
 * stored or MainActivity otherwise, and finishes. Preference flags stop the migration and the
 * shortcut from repeating once they have completed.
 */
package com.renretec.jingqi.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.receiver.LehoReceiver;
import com.renretec.jingqi.util.BackupHelper;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.PreferenceManager;
import com.garderel.guanjia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WelcomeActivity extends BaseActivity {

  private final long MIN_STAY_TIME = 2000;
  
  /**
   * Set once the migration no longer needs to run: after a successful migration, or when no old
   * database file exists.
   */
  private final String PREF_HANDLED_COMPATIBLE = "handled_compatible_1_4_to_1_5";
  
  private long mEnterTime;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MobclickAgent.onError(this);
    MobclickAgent.updateOnlineConfig(this);
    setContentView(R.layout.activity_welcome);
    // Start time used in onPostExecute to shorten the delay by however long the migration took.
    mEnterTime = System.currentTimeMillis();
    
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        boolean handledCompatible = PreferenceManager.getInstance(getApplicationContext())
            .getSharedBoolean(PREF_HANDLED_COMPATIBLE, false);

        // Migrate records and settings from the old database once
        if (!handledCompatible) {
          File fromDb = new File("/data/data/com.garderel.guanjia/databases/niceday");
          if (fromDb.exists()) {
            // If recovery fails, the old file is kept and the flag stays unset, so the migration
            // is tried again on the next launch. If the old settings lack positive values, the
            // file is already deleted, so the next launch takes the else branch and sets the flag.
            boolean recovered = BackupHelper.recoverDataRecord(WelcomeActivity.this, fromDb);
            if (recovered) {
              fromDb.delete();
              
              SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
              int day = sp.getInt("menstrual_days", -1);
              int period = sp.getInt("cycle_days", -1);
              if (day > 0 && period > 0) {
                Info info = getLehoApplication().getInfo();
                // A null Info is replaced by a new one, so the old values can still be saved.
                if (info == null) {
                  info = new Info();
                }
                info.mDay = day;
                info.mPeriod = period;
                
                boolean success = new DatabaseHelper(WelcomeActivity.this).saveToInfo(info);
                if (success) {
                  // The old keys are removed and the flag is set only after the Info write
                  // succeeds; otherwise the keys stay and the flag stays unset.
                  sp.edit().remove("menstrual_days").remove("cycle_days").commit();
                  PreferenceManager.getInstance(getApplicationContext()).putSharedBooleanAsyn(PREF_HANDLED_COMPATIBLE, true);
                }
              }
            }
          } else {
            PreferenceManager.getInstance(getApplicationContext()).putSharedBooleanAsyn(PREF_HANDLED_COMPATIBLE, true);
          }
        }

        return null;
      }
      
      // Worked example of the delay: with MIN_STAY_TIME at 2000 and a migration ending 500 ms
      // after mEnterTime, the post waits 1500 ms; if it took 2500 ms, Math.max clamps the delay to
      // 0. The Handler is created in onPostExecute on the main thread, so run executes there.
      @Override
      protected void onPostExecute(Void result) {
        // Keep the welcome screen visible for at least MIN_STAY_TIME
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            
            SharedPreferences sharedPreferences = getSharedPreferences("passwordInfo", Context.MODE_PRIVATE);
            String password = sharedPreferences.getString("password", null);
    
            // A null or empty stored password counts as no password.
            if (password == null || "".equals(password)) {
              GlobalUtil.startActivity(WelcomeActivity.this, MainActivity.class);
            } else {
              // A password is set, so ask for it first
              GlobalUtil.startActivity(WelcomeActivity.this, PasswordLoginActivity.class);
            }
            
            WelcomeActivity.this.finish();
          }
        }, Math.max(0, MIN_STAY_TIME - (System.currentTimeMillis() - mEnterTime)));
      }
    }.execute();
    
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        
        // Schedule a notification broadcast ten minutes from now
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.garderel.guanjia.NOTIFICATOIN");
        // The explicit class name delivers the broadcast only to LehoReceiver in com.garderel.guanjia.
        i.setClassName("com.garderel.guanjia", LehoReceiver.class.getName());
        // RTC uses wall-clock time and does not wake the device, and FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 600000,
            PendingIntent.getBroadcast(WelcomeActivity.this, 0, i, PendingIntent.FLAG_ONE_SHOT));
        
        return null;
      }
    }.execute();

    installShortcut();
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while the welcome screen is shown
  }

  private void installShortcut() {
    final String PREFERENCE_CREATED_SHORTCUT = "created_shortcut";
    boolean shortCutWasCreated = PreferenceManager.getInstance(getApplicationContext())
        .getSharedBoolean(PREFERENCE_CREATED_SHORTCUT, false);

    if (!shortCutWasCreated) {
      // Launcher install-shortcut broadcast; the duplicate extra set to false asks the launcher
      // not to add a second copy.
      Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
      shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
      shortcut.putExtra("duplicate", false);

      // The shortcut opens this welcome screen, so a launch from it goes through the same start-up
      // path.
      Intent shortIntent = new Intent(this, WelcomeActivity.class);
      shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);

      Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
          this, R.drawable.ic_launcher);
      shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

      sendBroadcast(shortcut);
      // The flag is stored right after sending, with no reply from the launcher, so the request is
      // sent only while the flag is unset.
      PreferenceManager.getInstance(getApplicationContext()).putSharedBoolean(PREFERENCE_CREATED_SHORTCUT, true);
    }
  }
}
