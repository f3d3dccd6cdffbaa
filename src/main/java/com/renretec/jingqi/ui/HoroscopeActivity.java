/*
 * Shows the daily reading for one star sign and lets the user switch signs from a grid. The sign
 * starts from the one stored in the user's Info. onCreate binds the views and calls setupViews,
 * which sets the title and the bottom sign grid. A worker thread then reads the sign list and the
 * horoscope list and posts initConstellations back to the UI thread. The field index holds the
 * current 1-based sign position, shared by the title, the selection adapter and initLuckyDay.
 * Tapping a sign in the bottom grid opens ConstellationBabyActivity with the matching
 * Constellation and Xingzuo.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.api.HoroscopeParser;
import com.renretec.jingqi.model.Constellation;
import com.renretec.jingqi.model.Horoscope;
import com.renretec.jingqi.model.Xingzuo;
import com.renretec.jingqi.ui.adapter.ConstellationAdapter;
import com.renretec.jingqi.ui.adapter.XingzuoAdapter;
import com.garderel.guanjia.R;

import java.util.ArrayList;

public class HoroscopeActivity extends BaseHeaderActivity implements View.OnClickListener {
    private static final String TAG = HoroscopeActivity.class.getSimpleName();
    private static final boolean LOG = true;

    /**
     * Extra keys: HOME_INPUT is read here to pick the title, and the other two carry the chosen
     * sign to ConstellationBabyActivity.
     */
    public static final String HOME_INPUT = "home_input";
    public static final String CONSTELLATION_ENTITY = "constellation_entity";
    public static final String XINGZUO_ENTITY = "xingzuo_entity";
    private HoroscopeActivity mContext;
    private RelativeLayout mRlConstellations;
    private ConstellationAdapter mAdapter;
    private GridView mGridView;
    private GridView mBottomGridView;
    private XingzuoAdapter mBottomAdapter;
    private TextView mSwitch;
    private TextView mLuckyDay;
    private TextView mAllHoroscope;
    private TextView mLoveHoroscope;
    private TextView mCauseHoroscope;
    private TextView mHealthyHoroscope;
    private TextView mPropertyHoroscope;
    private TextView mJobWanted;
    private RelativeLayout mRlGridView;
    private ImageView mLineTop;
    /**
     * 1-based position of the shown sign; list lookups subtract one, so 1 selects the first entry.
     */
    private int index = 0;
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper and posts from the worker thread run there.
     */
    private Handler mHandler = new Handler() {
    };
    /**
     * Written by the worker thread in onCreate and null until loading finishes, which is why taps
     * on the bottom grid check it.
     */
    private ArrayList<Constellation> mConstellationList;
    private ArrayList<Horoscope> mHoroscopeList;
    private Resources mRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscope);
        mContext = this;
        mRes = getResources();
        mRlConstellations = (RelativeLayout) findViewById(R.id.rl_constellations);
        mRlGridView = (RelativeLayout) findViewById(R.id.rl_constellations_grid);
        mGridView = (GridView) findViewById(R.id.tag_grid_view);
        mBottomGridView = (GridView) findViewById(R.id.xingzuo_gridview);
        mSwitch = (TextView) findViewById(R.id.txt_constellation_top);
        mLineTop = (ImageView) findViewById(R.id.img_constellation_line);
        mLuckyDay = (TextView) findViewById(R.id.txt_lucky_day);
        mAllHoroscope = (TextView) findViewById(R.id.txt_all_horoscope);
        mLoveHoroscope = (TextView) findViewById(R.id.txt_love_horoscope);
        mCauseHoroscope = (TextView) findViewById(R.id.txt_cause_horoscope);
        mHealthyHoroscope = (TextView) findViewById(R.id.txt_healthy_horoscope);
        mPropertyHoroscope = (TextView) findViewById(R.id.txt_property_horoscope);
        mJobWanted = (TextView) findViewById(R.id.txt_job_wanted);
        // setupViews must run after the lookups above because it uses mBottomGridView.
        setupViews();
        mSwitch.setOnClickListener(this);

        // Load the constellation and horoscope data off the UI thread, then bind it
        new Thread(new Runnable() {
            @Override
            public void run() {
                mConstellationList = ApiParser.getConstellationList(mContext);
                mHoroscopeList = HoroscopeParser.parserList(mContext);
                // Views may only be bound on the UI thread, so the handler moves
                // initConstellations there once both lists are read.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initConstellations();
                    }

                });
            }
        }).start();

    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Any non-empty HOME_INPUT extra switches the title to the weekly horoscope string; a
        // missing intent, missing extras or empty value falls back to the other title.
        if (getIntent() != null && getIntent().getExtras() != null
                && !TextUtils.isEmpty(getIntent().getExtras().getString(HOME_INPUT))) {
            getTitleTextView().setText(R.string.week_horoscope);
        } else {
            getTitleTextView().setText(R.string.more_menstrual);
        }
        getTitleLeftButton().setVisibility(View.VISIBLE);
        index = getLehoApplication().getInfo().mConstellation;
        // Three specific Xingzuo ids are remapped to positions 10, 11 and 12; every other stored
        // value is used as the position unchanged.
        if (index == Xingzuo.ID_MOJIE) {
            index = 10;
        }
        if (index == Xingzuo.ID_SHUIPING) {
            index = 11;
        }
        if (index == Xingzuo.ID_SHUANGYU) {
            index = 12;
        }
        getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
        getTitleLeftButton().setVisibility(View.VISIBLE);
        getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBottomAdapter = new XingzuoAdapter(mContext, XingzuoAdapter.TYPE_SET_INFO);
        mBottomGridView.setAdapter(mBottomAdapter);
        mBottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The signs are read on the worker thread; a tap before they arrive does nothing.
                if (mConstellationList == null) {
                    return;
                }
                XingzuoAdapter adapter = (XingzuoAdapter) parent.getAdapter();
                Xingzuo item = adapter.getItem(position);
                // Marks the tapped sign as checked and redraws the grid before leaving for the
                // detail screen.
                adapter.setCheckedId(item.mId);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(mContext, ConstellationBabyActivity.class);
                // The same position indexes both the adapter item and mConstellationList, so both
                // lists must keep the same sign order.
                intent.putExtra(CONSTELLATION_ENTITY, mConstellationList.get(position));
                intent.putExtra(XINGZUO_ENTITY, item);
                mContext.startActivity(intent);

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_constellation_top:
                toggleConstelations();
                break;
        }
    }

    /**
     * Shows or hides the sign grid and its divider line together, flipping whichever state the
     * grid is in.
     */
    private void toggleConstelations() {
        if (mRlGridView.getVisibility() == View.GONE) {
            mRlGridView.setVisibility(View.VISIBLE);
            mLineTop.setVisibility(View.VISIBLE);
        } else {
            mRlGridView.setVisibility(View.GONE);
            mLineTop.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new position and shows that sign's name; index 1 reads the first entry, so the
     * list must already be loaded.
     */
    private void initTitle(int index) {
        this.index = index;
        mSwitch.setText(mConstellationList.get(index - 1).mName);

    }

    /**
     * Keeps the field in step and passes the same 1-based value to the adapter's selection.
     */
    private void notifyDataSetChangedAdapter(int index) {
        this.index = index;
        mAdapter.setSelectedPosition(index);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once on the UI thread after loading; it needs mConstellationList non-null and index at
     * least 1.
     */
    private void initConstellations() {
        initTitle(index);
        initLuckyDay(index);
        mAdapter = new ConstellationAdapter(mContext, mConstellationList);
        mAdapter.setSelectedPosition(index);
        mGridView.setAdapter(mAdapter);
        // When the user picks a sign, the grid is toggled closed first, then the title, the
        // selection and the reading all move to the new position in that order.
        mAdapter.setOnButtonLitener(new ConstellationAdapter.OnButtonListener() {

            @Override
            public void result(int index) {
                toggleConstelations();
                initTitle(index);
                notifyDataSetChangedAdapter(index);
                initLuckyDay(index);
            }
        });
    }

    private void initLuckyDay(int index) {
        // A null or empty horoscope list leaves the reading fields as they are.
        if (mHoroscopeList != null && mHoroscopeList.size() > 0) {
            Horoscope hor = mHoroscopeList.get(index - 1);
            // Rotate through the four horoscope variants by day
            int i = (CalendarManager.getInstance(mContext).getDay() % 4);
            // The remainder selects reading 0 to 3, so each Horoscope needs at least four
            // children; for example a day value of 13 gives 13 % 4 = 1, the second reading.
            mLuckyDay.setText(hor.horosopeChilds.get(i).mLukeyDay);
            mAllHoroscope.setText(hor.horosopeChilds.get(i).mAllHoroscope);
            mLoveHoroscope.setText(hor.horosopeChilds.get(i).mLoveHoroscope);
            mHealthyHoroscope.setText(hor.horosopeChilds.get(i).mHealthyHoroscope);
            mCauseHoroscope.setText(hor.horosopeChilds.get(i).mCuaseHoroscope);
            mPropertyHoroscope.setText(hor.horosopeChilds.get(i).mPropertyHoroscope);
            mJobWanted.setText(hor.horosopeChilds.get(i).mJobWanted);
        }

    }
}
