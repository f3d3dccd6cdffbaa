/*
 * Lets the user pick a constellation from a grid and store it as mConstellation in the
 * application's Info. onCreate reads the current id and two boolean intent extras, then setupViews
 * builds the title bar and the grid with that id already checked. Taps on the grid only move the
 * adapter's checked id, and nothing is written until the right title button calls onSave. The
 * exit-dialog extra changes what Back does, and the start-main extra makes a successful save open
 * MainActivity before this screen finishes.
 */
package com.renretec.jingqi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Xingzuo;
import com.renretec.jingqi.ui.adapter.XingzuoAdapter;
import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;

public class SetXingzuoInfoActivity extends BaseHeaderActivity {

  private GridView mGridView;

  private XingzuoAdapter mAdapter;
  
  /**
   * Constellation id held in Info when the screen opened; onSave compares against it, so an
   * unchanged choice skips the database write.
   */
  private int mOldXingzuoId;

  private boolean mShowExitDialog = false;
  private boolean mStartMainActivity = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_set_info_xingzuo);
    
    // Read before setupViews runs, because setupViews seeds the adapter's checked id from this
    // value.
    mOldXingzuoId = getLehoApplication().getInfo().mConstellation;
    mShowExitDialog = getIntent().getBooleanExtra("extra_show_exit_dialog", false);
    mStartMainActivity = getIntent().getBooleanExtra("extra_complete_start_mainactivity", false);

    setupViews();
  }

  @Override
  protected void setupViews() {
    super.setupViews();

    getTitleTextView().setText(R.string.setting_xingzuo);
    getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
    getTitleLeftButton().setVisibility(View.VISIBLE);
    getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    getTitleRightButton().setImageResource(R.drawable.btn_title_ok_selector);
    getTitleRightButton().setVisibility(View.VISIBLE);
    getTitleRightButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSave();
      }
    });

    mGridView = (GridView) findViewById(R.id.xingzuo_gridview);
    mAdapter = new XingzuoAdapter(this, XingzuoAdapter.TYPE_SET_INFO);
    mAdapter.setCheckedId(mOldXingzuoId);
    mGridView.setAdapter(mAdapter);

    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XingzuoAdapter adapter = (XingzuoAdapter) parent.getAdapter();
        Xingzuo item = adapter.getItem(position);
        // Only the checked id changes here; notifyDataSetChanged redraws the grid so the old check
        // mark clears and the new one shows.
        adapter.setCheckedId(item.mId);
        adapter.notifyDataSetChanged();
      }
    });
  }
  
  private void onSave() {
    // A checked id of zero or below is treated as no choice, so a toast is shown and the screen
    // stays open.
    if (mAdapter.getCheckedId() <= 0) {
      GlobalUtil.shortToast(this, "\u8bf7\u9009\u62e9\u661f\u5ea7\uff01\uff01");
    } else {
      if (mOldXingzuoId != mAdapter.getCheckedId()) {
        Info info = getLehoApplication().getInfo();
        // The application's Info is updated in place before the database write; a failed write
        // drops it, so the next read comes from the database.
        info.mConstellation = mAdapter.getCheckedId();
        if (!new DatabaseHelper(this).saveToInfo(info)) {
          getLehoApplication().removeInfo();
          GlobalUtil.shortToast(this, R.string.info_toast_set_xingzuo_info_failure);
          return;
        }
      }
      
      // Reached after a successful write or when the choice is unchanged.
      if (mStartMainActivity) {
        GlobalUtil.startActivity(this, MainActivity.class);
      }
      finish();
    }
  }
  
  @Override
  public void onBackPressed() {
    // When the extra was set, Back shows the exit dialog instead of just closing this screen.
    if (mShowExitDialog) {
      Helpers.showDialogExit(getActivity(), null);
    } else {
      finish();
    }
  }
}
