/*
 * Edits the period and day counts held in the application's Info through two number fields.
 * setupViews wires the title buttons and the keyboard actions, and setupData, which runs after it
 * because it needs the fields found there, fills both fields from Info. Both the right title
 * button and the editor action on the second field run save. save checks the entries in a fixed
 * order and shows a toast for the first rule broken; only fully valid input is written to the
 * database, and the screen closes only when that write succeeds.
 */
package com.renretec.jingqi.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.NumberUtil;
import com.garderel.guanjia.R;

public class SetYuejingInfoActivity extends BaseHeaderActivity {
  
  private EditText cycle;
  private EditText menstruation_days;
  /**
   * Set in setupData; save writes the entered values into it before saving.
   */
  private Info mInfo;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_set_info_yuejing);
    
    setupViews();
    setupData();
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    
    getTitleTextView().setText(R.string.setting_menstrual);
  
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
        save();
      }
    });
    
    cycle = (EditText)findViewById(R.id.cycle);
    menstruation_days = (EditText)findViewById(R.id.menstruation_days);
    
    cycle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the cycle field, whatever its actionId, moves focus to the day
        // field and consumes the event.
        menstruation_days.requestFocus();
        return true;
      }
    });
    
    menstruation_days.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Finishing the day field hides the keyboard, clears its focus and submits, the same as
        // pressing the right title button.
        GlobalUtil.hideKeyboard(SetYuejingInfoActivity.this);
        menstruation_days.clearFocus();
        save();
        return true;
      }
    });
  }

  @Override
  protected void setupData() {
    mInfo = getLehoApplication().getInfo();
    cycle.setText(String.valueOf(mInfo.mPeriod));
    menstruation_days.setText(String.valueOf(mInfo.mDay));
  }
  
  private void save() {
    // Checks run in this order: cycle present, cycle from 15 to 70, days present, days from 2 to
    // 60, and cycle not below days. For example, a cycle of 28 with 5 days passes every check,
    // while 20 with 25 passes both range checks but fails the last one.
    if ((cycle.getText().toString() == null) || ("".equals(cycle.getText().toString()))) {
      GlobalUtil.shortToast(this, "\u8bf7\u8f93\u5165\u884c\u7ecf\u5468\u671f");
    } else if((Integer.parseInt(cycle.getText().toString())<15)||(Integer.parseInt(cycle.getText().toString())>70)){
      GlobalUtil.shortToast(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u6708\u7ecf\u5468\u671f\u5929\u6570");
    }else if ((menstruation_days.getText().toString() == null) || ("".equals(menstruation_days.getText().toString()))) {
      GlobalUtil.shortToast(this, "\u8bf7\u8f93\u5165\u884c\u7ecf\u5929\u6570");
    } else if((Integer.parseInt(menstruation_days.getText().toString())<2)||(Integer.parseInt(menstruation_days.getText().toString())>60)){
      GlobalUtil.shortToast(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u884c\u7ecf\u5929\u6570");
    }else if(Integer.parseInt(cycle.getText().toString())<Integer.parseInt(menstruation_days.getText().toString())){
      GlobalUtil.shortToast(this, "\u5468\u671f\u5929\u6570\u4e0d\u80fd\u5c11\u4e8e\u7ecf\u671f\u5929\u6570\u7684\u54e6\uff01\uff01");
    } else {
      // The values are parsed again here for storing, now that every check above has passed.
      int period = NumberUtil.toInt(cycle.getText().toString());
      int day = NumberUtil.toInt(menstruation_days.getText().toString());
      
      // mInfo is the application's shared Info, so these values are set before the write is known
      // to succeed; a failed write drops it, so the next read comes from the database.
      mInfo.mPeriod = period;
      mInfo.mDay = day;
      
      // On failure the screen stays open with the entered values still in the fields.
      if (new DatabaseHelper(this).saveToInfo(mInfo)) {
        finish();
      } else {
        getLehoApplication().removeInfo();
        GlobalUtil.shortToast(this, R.string.info_toast_set_yuejing_info_failure);
      }
    }
  }
  
}
