/*
 * Shows a grid of constellation items and opens a detail screen for the one tapped. onCreate sets
 * the layout, builds the adapter and parses mConstellationList, then calls setupViews, which
 * attaches the adapter and the click handling. The list has to be loaded before setupViews runs,
 * because the click handler reads it by grid position and sends that entry to
 * ConstellationBabyActivity along with the tapped adapter item.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.model.Constellation;
import com.renretec.jingqi.model.Xingzuo;
import com.renretec.jingqi.ui.adapter.XingzuoAdapter;
import com.garderel.guanjia.R;

import java.util.ArrayList;

public class ConstellationBabyPlanActivity extends BaseHeaderActivity {// 宝宝星座
	private static final String TAG = ConstellationBabyPlanActivity.class.getSimpleName();
	private static final boolean LOG = true;

	private GridView mGridView;
	private Resources mRes;
	private XingzuoAdapter mAdapter;
	private ConstellationBabyPlanActivity mContext;


	/**
	 * Parsed separately from the adapter's items and paired with them only by index, so its order
	 * must match the adapter's item order.
	 */
	private ArrayList<Constellation> mConstellationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_constellation_baby_plan);
		mGridView = (GridView) findViewById(R.id.gridview);
		mContext = this;
		mRes = getResources();
		// The adapter gets no list here; its items come from inside the adapter, and
		// TYPE_SET_XINGZUO chooses its mode.
		mAdapter = new XingzuoAdapter(mContext, XingzuoAdapter.TYPE_SET_XINGZUO);
		mConstellationList = ApiParser.getConstellationList(mContext);
		// Called last because it uses mGridView and mAdapter, which are assigned above.
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(R.string.constellation_baby_plan);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XingzuoAdapter adapter = (XingzuoAdapter) parent.getAdapter();

				Xingzuo item = adapter.getItem(position);
				// Marks the tapped item as checked and redraws the grid, so the selection shows
				// before the next screen starts.
				adapter.setCheckedId(item.mId);
				adapter.notifyDataSetChanged();

				Intent intent = new Intent(mContext, ConstellationBabyActivity.class);
				// The entry is taken at the same position as the adapter item.
				intent.putExtra("constellation_entity", mConstellationList.get(position));
				// Both values go in as object extras, so the Constellation and Xingzuo models must
				// be Serializable or Parcelable for these putExtra calls to compile.
				intent.putExtra("xingzuo_entity", item);
				mContext.startActivity(intent);
			}
		});
	}
}
