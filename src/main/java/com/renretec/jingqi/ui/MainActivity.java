/*
 * Hosts the app's four main screens as tabs and sends the user to a setup screen while required
 * data is missing. onCreate starts the Umeng update check, opens the database helper and builds
 * the tabs. Each time the activity resumes, onResume checks the stored Info and menstrual records;
 * if something is missing, it starts SetInfoActivity or SetXingzuoInfoActivity and finishes.
 * onTabChanged swaps each tab's icon between normal and focused drawables, relying on mTabViews
 * holding the buttons in the order the tabs were added.
 */
package com.renretec.jingqi.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.renretec.jingqi.LehoApplication;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private static final String TAB_HOME = "home";
    private static final String TAB_CALENDAR = "calendar";
    private static final String TAB_RECORD = "record";
    private static final String TAB_MORE = "more";

    protected TabHost mTabHost;
    protected TabWidget mTabWidget;
    protected ArrayList<ImageButton> mTabViews;
    protected LayoutInflater mLayoutInflater;

    private DatabaseHelper mDatabaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows the update check on any network, not only Wi-Fi, before the check is triggered
        // below.
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        setContentView(R.layout.activity_main);
        UmengUpdateAgent.update(this);

        mDatabaseHelper = new DatabaseHelper(this);

        mLayoutInflater = LayoutInflater.from(this);
        // Must exist before setupViews, since addTab appends each indicator button to it.
        mTabViews = new ArrayList<ImageButton>();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Info info = ((LehoApplication) getApplication()).getInfo();

        // A missing Info short-circuits before the database is queried; either a missing Info or
        // no usable menstrual record sends the user to SetInfoActivity.
        if (info == null || !mDatabaseHelper.hasAvailableMenstrualRecord()) {
            Bundle extras = new Bundle();
            extras.putBoolean("extra_complete_start_mainactivity", true);
            GlobalUtil.startActivity(MainActivity.this, SetInfoActivity.class, extras);
            finish();
        } else if (info.mConstellation == 0) {
            Bundle extras = new Bundle();
            extras.putBoolean("extra_show_exit_dialog", true);
            extras.putBoolean("extra_complete_start_mainactivity", true);
            GlobalUtil.startActivity(MainActivity.this, SetXingzuoInfoActivity.class, extras);
            finish();
        }
    }

    private void setupViews() {
        mTabHost = getTabHost();
        mTabWidget = mTabHost.getTabWidget();

        addTab(TAB_HOME, R.drawable.tab_home_normal, new Intent(this, HomeActivity.class));
        addTab(TAB_CALENDAR, R.drawable.tab_calendar_normal, new Intent(this, CalendarActivity.class));
        addTab(TAB_RECORD, R.drawable.tab_record_normal, new Intent(this, RecordActivity.class));
        addTab(TAB_MORE, R.drawable.tab_more_normal, new Intent(this, MoreActivity.class));

        // The listener is registered only after this call, so the home icon's first highlight is
        // applied directly here.
        onTabChanged(TAB_HOME);
        mTabHost.setOnTabChangedListener(this);
    }

    protected void addTab(String tagId, int tabIcon, Intent intent) {
        ImageButton tabIconView = (ImageButton) mLayoutInflater.inflate(R.layout.tab_main_indicator, null);
        tabIconView.setImageResource(tabIcon);
        mTabViews.add(tabIconView);
        TabHost.TabSpec tab = mTabHost.newTabSpec(tagId);
        tab.setIndicator(tabIconView);
        tab.setContent(intent);
        mTabHost.addTab(tab);
    }

    @Override
    public void onTabChanged(String tabId) {
        // All four icons reset first so exactly one ends up focused; indexes 0 to 3 follow the
        // addTab order above.
        mTabViews.get(0).setImageResource(R.drawable.tab_home_normal);
        mTabViews.get(1).setImageResource(R.drawable.tab_calendar_normal);
        mTabViews.get(2).setImageResource(R.drawable.tab_record_normal);
        mTabViews.get(3).setImageResource(R.drawable.tab_more_normal);

        if (tabId.equals(TAB_HOME)) {
            mTabViews.get(0).setImageResource(R.drawable.tab_home_focused);
        } else if (tabId.equals(TAB_CALENDAR)) {
            mTabViews.get(1).setImageResource(R.drawable.tab_calendar_focused);
        } else if (tabId.equals(TAB_RECORD)) {
            mTabViews.get(2).setImageResource(R.drawable.tab_record_focused);
        } else {
            // Any tag other than the first three, including TAB_MORE, highlights the last tab.
            mTabViews.get(3).setImageResource(R.drawable.tab_more_focused);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent carrying extra_exit closes the activity; any other intent replaces the current
        // one so getIntent returns it.
        if(intent.getBooleanExtra("extra_exit", false)) {
            finish();
        } else {
            super.onNewIntent(intent);
            setIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the exit dialog instead of finishing directly.
        Helpers.showDialogExit(this, null);
    }

}
