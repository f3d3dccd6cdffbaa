/*
 * Shows one of four index screens, picked by the int extra "extra_type" (1 to 4), with a rating
 * and text taken from the serialized Zhishu extra and a list of tip posts under it. onCreate reads
 * the extras and creates three post lists, builds the views, binds the adapter to mPostList, and
 * only then registers requests. The cache manager delivers each response to onCacheSuccess, which
 * fills the backing lists. For type 1, two requests feed two tabs, and mLoaded holds back the post
 * area until the second response arrives. Switching tabs copies the matching backing list into
 * mPostList.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.api.ApiRequest;
import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.model.Post;
import com.renretec.jingqi.model.Zhishu;
import com.renretec.jingqi.util.ImageCache;
import com.garderel.guanjia.R;

import java.util.ArrayList;
import java.util.List;

public class ZhiShuActivity extends BaseHeaderListActivity{

	/**
	 * Request ids registered in setupData and matched in onCacheSuccess; any other id is passed to
	 * the superclass.
	 */
	private final int REQUEST_LIST1 = 1;
	private final int REQUEST_LIST2 = 2;
	
	private Zhishu mZhishu;
	/**
	 * The only list the adapter shows; tab changes refill this same instance, so the adapter never
	 * needs rebinding.
	 */
	private List<Post> mPostList;
	private List<Post> mPostList1;
	private List<Post> mPostList2;
	
	private PostAdapter mAdapter;
	private RadioGroup mTabRadioGroup;
	private RadioButton mTabRadioButton1;
	private RadioButton mTabRadioButton2;
	private View mPostRoot;
	
	/**
	 * Set by whichever type-1 response comes first; the second one finds it true and reveals the
	 * posts.
	 */
	private boolean mLoaded;
	private int mType;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhishu);
		
		mZhishu = (Zhishu) getIntent().getSerializableExtra("extra_data");
		// Falls back to 1 when the extra is absent.
		mType = getIntent().getIntExtra("extra_type", 1);
		mPostList = new ArrayList<Post>();
		mPostList1 = new ArrayList<Post>();
		mPostList2 = new ArrayList<Post>();
		setupViews();
		
		// Created after setupViews; the listeners set there only reach mAdapter when events fire,
		// so it is set by then.
		mAdapter = new PostAdapter(this, mPostList);
		getListView().setAdapter(mAdapter);
		
		// Runs last so that responses find the adapter and views ready.
		setupData();
		
	}
	
	protected void setupViews() {
		super.setupViews();
		
		getTitleTextView().setText(getZhishuTitle());
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView contentTextView = (TextView) findViewById(R.id.content_txt);
		mPostRoot = findViewById(R.id.post_root);
		mTabRadioButton1 = (RadioButton) findViewById(R.id.tab1);
		mTabRadioButton2 = (RadioButton) findViewById(R.id.tab2);
		
		// Each type shows its own coloured rating bar and content text; only type 1 makes the
		// second tab visible.
		if(mType == 1){
			final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_red);
			ratingBar.setRating(mZhishu.mShouyunRating);
			ratingBar.setVisibility(View.VISIBLE);
			
			contentTextView.setText(mZhishu.mShouyunContent);
			
			mTabRadioButton1.setText("备孕小贴士");
			mTabRadioButton2.setText("避孕小贴士");
			mTabRadioButton2.setVisibility(View.VISIBLE);
			
		}else if(mType == 2){
			final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_blue);
			ratingBar.setRating(mZhishu.mJianfeiRating);
			ratingBar.setVisibility(View.VISIBLE);
			
			contentTextView.setText(mZhishu.mJianfeiContent);
			
			mTabRadioButton1.setText("减肥小贴士");
			mTabRadioButton1.setBackgroundResource(R.drawable.tab2_normal);
			
		}else if(mType == 3){
			final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_green);
			ratingBar.setRating(mZhishu.mMeijiRating);
			ratingBar.setVisibility(View.VISIBLE);
			
			contentTextView.setText(mZhishu.mMeijiContent);
			
			mTabRadioButton1.setText("美肌小贴士");
			mTabRadioButton1.setBackgroundResource(R.drawable.tab2_normal);
			
		}else if(mType == 4){
			final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_yellow);
			ratingBar.setRating(mZhishu.mShentiRating);
			ratingBar.setVisibility(View.VISIBLE);
			
			contentTextView.setText(mZhishu.mShentiContent);
			
			mTabRadioButton1.setText("养生小贴士");
			mTabRadioButton1.setBackgroundResource(R.drawable.tab2_normal);
		}
		
		mTabRadioGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
		mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Contents are replaced rather than the list object, which keeps the adapter
				// pointing at mPostList.
				mPostList.clear();
				if(checkedId == R.id.tab1){
					mPostList.addAll(mPostList1);
					mTabRadioButton1.setBackgroundResource(R.drawable.tab2_focused);
					mTabRadioButton2.setBackgroundResource(R.drawable.tab2_normal);
				}else{
					mPostList.addAll(mPostList2);
					mTabRadioButton1.setBackgroundResource(R.drawable.tab2_normal);
					mTabRadioButton2.setBackgroundResource(R.drawable.tab2_focused);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the adapter, so the position indexes into mPostList.
				Post post = (Post) parent.getAdapter().getItem(position);
				Helpers.startWebActivity(parent.getContext(), String.format("http://i.sample-portal.example/post/%s?type=wap&from=jqzs1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=", post.mId), post.mTitle);
			}
		});
		
		findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = null;
				String title = null;
				// For type 1 the target depends on the checked tab; types 2 to 4 use a fixed id,
				// and any other type leaves id null so nothing opens.
				if(mType == 1){
					if(mTabRadioGroup.getCheckedRadioButtonId() == R.id.tab1){
						id = "8e0d70ccc2fb3e420d397efa";
						title = "备孕小贴士";
					}else{
						id = "7ec9213244c3450eb0a8b7f9";
						title = "避孕小贴士";
					}
					
				}else if(mType == 2){
					id = "5614bf1e220beeeeb752dacf";
					title = "减肥小贴士";
					
				}else if(mType == 3){
					id = "a003a46386376ea5d2c2a609";
					title = "美肌小贴士";
					
				}else if(mType == 4){
					id = "6d27b726612ee8cc21118cfc";
					title = "养生小贴士";
				}
				if(id != null){
					Helpers.startWebActivity(v.getContext(), String.format("http://z.sample-portal.example/zhi/wap/%s?st=1&from=jqzs1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=", id), title);
				}
			}
		});
	}
	
	protected void setupData() {
		if(mType == 1){
			// Both requests are registered and may answer in either order, which is why
			// onCacheSuccess counts arrivals with mLoaded.
			getCacheManager().register(REQUEST_LIST1, ApiRequest.getPostBeiyunRequestInfo(), this);
			getCacheManager().register(REQUEST_LIST2, ApiRequest.getPostBiyunRequestInfo(), this);
		}else if(mType == 2){
			getCacheManager().register(REQUEST_LIST1, ApiRequest.getPostJianfeiRequestInfo(), this);
		}else if(mType == 3){
			getCacheManager().register(REQUEST_LIST1, ApiRequest.getPostMeijiRequestInfo(), this);
		}else{
			// Any type other than 1, 2 or 3 takes this branch.
			getCacheManager().register(REQUEST_LIST1, ApiRequest.getPostShentiRequestInfo(), this);
		}
	}
	
	private String getZhishuTitle(){
		if(mType == 1){
			return "受孕指数";
		}else if(mType == 2){
			return "减肥指数";
		}else if(mType == 3){
			return "美肌指数";
		}else if(mType == 4){
			return "身体指数";
		}
		
		// Types outside 1 to 4 give a null title.
		return null;
	}

	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
		if(requestId == REQUEST_LIST1){
			// The response is cast to String before parsing; a null or empty result adds nothing
			// and leaves the post area hidden.
			List<Post> items= ApiParser.getPostList((String)response);
			if(items != null && items.size() > 0){
				// Items reach the displayed list at once, so for type 1 the first tab's posts are
				// already in place when the area is revealed.
				mPostList.addAll(items);
				if(mType == 1){
					mPostList1.addAll(items);
					// show the posts only once both tip lists have arrived
					synchronized (this) {
						if(mLoaded){
							mPostRoot.setVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
						}else{
							mLoaded = true;
						}
					}
				}else{
					mPostRoot.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				}
			}
		}else if(requestId == REQUEST_LIST2){
			List<Post> items = ApiParser.getPostList((String)response);
			if(items != null && items.size() > 0){
				// These posts are kept only in mPostList2 and reach the screen once the second tab
				// is checked.
				mPostList2.addAll(items);
				synchronized (this) {
					if(mLoaded){
						mPostRoot.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}else{
						mLoaded = true;
					}
				}
			}
		}else{
			super.onCacheSuccess(requestId, requestInfo, response);
		}
	}
	
	/**
	 * Also listens for icon loads so rows can be redrawn when a cached image arrives.
	 */
	private static class PostAdapter extends BaseAdapter<Post> implements ImageCache.OnIconLoadCompleteListener{

		public PostAdapter(Context context, List<Post> items) {
			super(context, items);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.zhishu_post_item, null);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.icon_image);
			TextView titleTextView = (TextView) convertView.findViewById(R.id.title_txt);

			Post post = getItem(position);
			// Cleared first, so a reused row never keeps another post's icon.
			imageView.setImageDrawable(null);
			if(post.mImages != null && post.mImages.length > 0){
				// Requests the first image at 120 by 120 with this adapter as listener; a null
				// result leaves the icon blank until onLoadComplete triggers a redraw.
				Drawable d = ImageCache.get(getContext(), post.mImages[0].mId, 120, 120, this);
				if(d != null){
					imageView.setImageDrawable(d);
				}
			}
			titleTextView.setText(post.mTitle);
			return convertView;
		}

		/**
		 * A successful load refreshes every row, so getView asks the cache again and now gets the
		 * drawable; a failed load changes nothing.
		 */
		public void onLoadComplete(String key, boolean success, Drawable d) {
			if(success){
				notifyDataSetChanged();
			}
		}
	}

}
