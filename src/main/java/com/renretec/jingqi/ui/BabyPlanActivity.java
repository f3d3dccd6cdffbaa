/*
 * Collects a birth year and a boy/girl choice, checks the age derived from them, and opens
 * BestPregnancyActivity with the result computed by PeriodHelper. onCreate binds the three input
 * widgets, lets setupViews fill the inherited title bar, and wires the calculate button. calculate
 * reads the widgets and stops with a toast at the first failed check. Otherwise it passes the sex
 * string and the start/end map as extras under BABY_SEX and BABY_PLAN_ENTITY.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.PeriodHelper;
import com.garderel.guanjia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BabyPlanActivity extends BaseHeaderActivity {
    
    private static final boolean LOG = true;
    private static final String TAG = "BabyPlanActivity";

    /**
     * These are the extra keys the receiving activity reads, so renaming them breaks that lookup.
     */
    public static final String BABY_SEX = "baby_sex";
    public static final String BABY_PLAN_ENTITY = "baby_plan_entity";
   
    private Resources mRes;
    private BabyPlanActivity mContext;
    private String mSex;
    private EditText mEdit;
    private ToggleButton mToggle;
    private Button mButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_baby_plan);

        mContext = this;
        // mRes is set before setupViews runs, because setupViews reads the title string from it.
        mRes = getResources();

        mEdit = (EditText) findViewById(R.id.edit_birth_year);
        mToggle = (ToggleButton) findViewById(R.id.toggle_boy_girl);
        mButton = (Button) findViewById(R.id.btn_calculator);

        setupViews();

        // Pressing the keyboard action key hides the soft keyboard and takes focus off the year
        // field. Returning true consumes the action, so no default handling follows.
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mEdit.clearFocus();
                return true;
            }

        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The title views exist only after super.setupViews has looked them up in
        // BaseHeaderActivity.
        getTitleTextView().setText(mRes.getString(R.string.male_female_baby_plan));

        getTitleLeftButton().setVisibility(View.VISIBLE);
        getTitleLeftButton().setImageResource(
                R.drawable.btn_title_back_selector);
        getTitleLeftButton().setVisibility(View.VISIBLE);
        getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    /**
     * mSex holds the localized male or female string rather than a code, and that same string goes
     * both to PeriodHelper and to the next screen.
     */
    public void calculate(){
        
        if (mToggle.isChecked()) {
            mSex = mRes.getString(R.string.male);
        } else {
            mSex = mRes.getString(R.string.female);
        }
        final String birthYear = mEdit.getText().toString();
        
        if(TextUtils.isEmpty(birthYear)){
            GlobalUtil.shortToast(mContext, mRes.getString(R.string.birth_year_is_empty));
            return;
        }
        
        // Age is the calendar year minus the typed year. A typed year 30 below the current one
        // gives age 30 and passes, while a gap of 17 or 46 fails the inclusive 18 to 45 range.
        int currentYear = CalendarManager.getInstance(mContext).getYear();
        int age = currentYear - Integer.parseInt(birthYear);
        if (age < 18 || age > 45) {
            GlobalUtil.shortToast(mContext, mRes.getString(R.string.input_birth_year));
            return;
        }

        PeriodHelper periodHelper = new PeriodHelper(mContext);
        HashMap<String, String> map= periodHelper.calculatePeroidOfDangerous(age, mSex);
        // If either time in PeriodHelper's map is empty, no screen is opened and the user gets the
        // setting_period_menstruation message instead.
        if(TextUtils.isEmpty(map.get("start_time")) || TextUtils.isEmpty(map.get("end_time"))){
            GlobalUtil.shortToast(mContext, mRes.getString(R.string.setting_period_menstruation));
            return;
        }
     
        Intent intent = new Intent(mContext, BestPregnancyActivity.class);
        intent.putExtra(BABY_SEX, mSex);
        // HashMap is Serializable, so the whole map travels as a single extra.
        intent.putExtra(BABY_PLAN_ENTITY, map);
        startActivity(intent);

    }
}
