/*
 * Shows one constellation's details from two intent extras. The Constellation supplies the name,
 * time range, property, govern and nature texts, and the Xingzuo's id picks the large icon.
 * setupViews reads fields of both, so both extras are required. The button passes the same
 * Constellation, under the same "constellation_entity" key, to BestPregnancyActivity, which uses
 * its time text to work out a date range.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.jingqi.model.Constellation;
import com.renretec.jingqi.model.Xingzuo;
import com.garderel.guanjia.R;

public class ConstellationBabyActivity extends BaseHeaderActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "ConstellationBabyActivity";
	private static final boolean LOG = true;

	private Xingzuo mXingzuo;
	private Constellation mConstellation;

	private TextView mTxtConstellationName;
	private TextView mTxtConstellationProperty;
	private TextView mTxtConstellationGovern;
	private TextView mTxtConstellationNature;
	private Button mBtnBestPreganacyTime;
	private ImageView mImgConstellationTag;
	private ConstellationBabyActivity mContext;
	private Resources mRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_baby);
		mImgConstellationTag = (ImageView) findViewById(R.id.img_constellation_tag);
		mTxtConstellationName = (TextView) findViewById(R.id.txt_constellation_name);
		mTxtConstellationProperty = (TextView) findViewById(R.id.txt_constellation_property);
		mTxtConstellationGovern = (TextView) findViewById(R.id.txt_constellation_govern);
		mTxtConstellationNature = (TextView) findViewById(R.id.txt_constellation_nature);
		mBtnBestPreganacyTime = (Button) findViewById(R.id.btn_best_pregnancy_time);
		mContext = this;
		mRes = getResources();
		mConstellation = (Constellation) getIntent().getExtras().get("constellation_entity");
		mXingzuo = (Xingzuo) getIntent().getExtras().get("xingzuo_entity");
		// setupViews reads mConstellation and mXingzuo, so it must run after both are taken from
		// the intent.
		setupViews();
		mBtnBestPreganacyTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BestPregnancyActivity.class);
				intent.putExtra("constellation_entity", mConstellation);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		// The title is the constellation name followed by "宝宝".
		getTitleTextView().setText(mConstellation.mName + "宝宝");
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mImgConstellationTag.setImageResource(getXingzuoDrawable(mXingzuo.mId));
		mTxtConstellationName.setText(mConstellation.mName + "(" + mConstellation.mTime + ")");
		// append adds to whatever text the layout already holds in these two views, while nature
		// replaces its view's text.
		mTxtConstellationProperty.append(mConstellation.mProperty);
		mTxtConstellationGovern.append(mConstellation.mGovern);
		mTxtConstellationNature.setText(mConstellation.mNature);
	}

	/**
	 * Maps each Xingzuo id constant to its large drawable. An id matching no case returns 0.
	 */
	private int getXingzuoDrawable(int id) {
		switch (id) {
			case Xingzuo.ID_BAIYANG:
				return R.drawable.ic_xingzuo_baiyang_large;
			case Xingzuo.ID_JINNIU:
				return R.drawable.ic_xingzuo_jinniu_large;
			case Xingzuo.ID_SHUANGZI:
				return R.drawable.ic_xingzuo_shuangzi_large;
			case Xingzuo.ID_JUXIE:
				return R.drawable.ic_xingzuo_juxie_large;
			case Xingzuo.ID_SHIZI:
				return R.drawable.ic_xingzuo_shizi_large;
			case Xingzuo.ID_CHUNV:
				return R.drawable.ic_xingzuo_chunv_large;
			case Xingzuo.ID_TIANPING:
				return R.drawable.ic_xingzuo_tianping_large;
			case Xingzuo.ID_TIANXIE:
				return R.drawable.ic_xingzuo_tianxie_large;
			case Xingzuo.ID_SHESHOU:
				return R.drawable.ic_xingzuo_sheshou_large;
			case Xingzuo.ID_MOJIE:
				return R.drawable.ic_xingzuo_mojie_large;
			case Xingzuo.ID_SHUIPING:
				return R.drawable.ic_xingzuo_shuiping_large;
			case Xingzuo.ID_SHUANGYU:
				return R.drawable.ic_xingzuo_shuangyu_large;
		}
		return 0;
	}
}
