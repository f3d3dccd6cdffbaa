/*
 * Shows a fixed list of twelve Xingzuo entries built by buildItems in one of two looks chosen by
 * the constructor's type. TYPE_SET_INFO uses the small row layout and small icons; any other type
 * uses the large ones. The row whose item id equals mCheckedId gets the focused background, so
 * selection follows ids rather than positions. The caller sets the checked id and must refresh the
 * adapter itself.
 */
package com.renretec.jingqi.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.jingqi.model.Xingzuo;
import com.renretec.jingqi.ui.BaseAdapter;
import com.garderel.guanjia.R;

import java.util.ArrayList;

public class XingzuoAdapter extends BaseAdapter<Xingzuo>
{
	/**
	 * Fixed at construction and read on every bind to pick layout, icon size and name suffix.
	 */
	private int mType;
	/**
	 * Compared with each item's mId, not with its position.
	 */
	private int mCheckedId;
	
	public static final int TYPE_SET_INFO = 1;
	public static final int TYPE_SET_XINGZUO = 2;
	
	public XingzuoAdapter(Context context, int type)
	{
		// buildItems is static so it can run before super; each adapter gets its own new list.
		super(context, buildItems());
		this.mType = type;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The layout is chosen only when inflating; because mType never changes, a recycled view
		// always has the right layout.
		if(convertView == null){
			if(mType == TYPE_SET_INFO){
				convertView = getLayoutInflater().inflate(R.layout.xingzuo_small_item, null);
			}else{
				convertView = getLayoutInflater().inflate(R.layout.xingzuo_large_item, null);
			}
		}
		
		Xingzuo xingzuo = getItem(position);
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_image);
		iconImageView.setImageResource(getXingzuoDrawable(xingzuo.mId));
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name_txt);
		// The suffix is added only when the type is TYPE_SET_XINGZUO, not for every non-info type.
		nameTextView.setText(xingzuo.mName + (mType == TYPE_SET_XINGZUO ? "座" : ""));
		
		TextView dateTextView = (TextView) convertView.findViewById(R.id.date_txt);
		dateTextView.setText(xingzuo.mDate);
		
		// Both branches set a background so a reused row never keeps another row's highlight.
		if(mCheckedId == xingzuo.mId){
			convertView.setBackgroundResource(R.drawable.panel_bg_focused);
		}else{
			convertView.setBackgroundResource(R.drawable.panel_bg);
		}
		
		return convertView;
	}
	
	/**
	 * Only stores the id; notifyDataSetChanged must follow for the highlight to move.
	 */
	public void setCheckedId(int checkedId){
		this.mCheckedId = checkedId;
	}
	
	public int getCheckedId(){
		return mCheckedId;
	}
	
	/**
	 * Maps an id to its icon in the size matching mType; an id with no case gives 0.
	 */
	private int getXingzuoDrawable(int id){
		switch(id){
			case Xingzuo.ID_BAIYANG: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_baiyang_small : R.drawable.ic_xingzuo_baiyang_large;
			case Xingzuo.ID_JINNIU: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_jinniu_small : R.drawable.ic_xingzuo_jinniu_large;
			case Xingzuo.ID_SHUANGZI: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_shuangzi_small : R.drawable.ic_xingzuo_shuangzi_large;
			case Xingzuo.ID_JUXIE: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_juxie_small : R.drawable.ic_xingzuo_juxie_large;
			case Xingzuo.ID_SHIZI: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_shizi_small : R.drawable.ic_xingzuo_shizi_large;
			case Xingzuo.ID_CHUNV: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_chunv_small : R.drawable.ic_xingzuo_chunv_large;
			case Xingzuo.ID_TIANPING: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_tianping_small : R.drawable.ic_xingzuo_tianping_large;
			case Xingzuo.ID_TIANXIE: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_tianxie_small : R.drawable.ic_xingzuo_tianxie_large;
			case Xingzuo.ID_SHESHOU: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_sheshou_small : R.drawable.ic_xingzuo_sheshou_large;
			case Xingzuo.ID_MOJIE: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_mojie_small : R.drawable.ic_xingzuo_mojie_large;
			case Xingzuo.ID_SHUIPING: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_shuiping_small : R.drawable.ic_xingzuo_shuiping_large;
			case Xingzuo.ID_SHUANGYU: return mType == TYPE_SET_INFO ? R.drawable.ic_xingzuo_shuangyu_small : R.drawable.ic_xingzuo_shuangyu_large;
		}
		return 0;
	}
	
	/**
	 * List order is display order; the date ranges are plain text shown as given, so the one
	 * spanning the year end needs no special handling.
	 */
	public static ArrayList<Xingzuo> buildItems(){
		ArrayList<Xingzuo>  xingzuos = new ArrayList<Xingzuo>();
		xingzuos.add(new Xingzuo(Xingzuo.ID_BAIYANG, "白羊", "3.21-4.19"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_JINNIU, "金牛", "4.20-5.20"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_SHUANGZI, "双子", "5.21-6.21"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_JUXIE, "巨蟹", "6.22-7.22"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_SHIZI, "狮子", "7.23-8.22"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_CHUNV, "处女", "8.23-9.22"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_TIANPING, "天秤", "9.23-10.23"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_TIANXIE, "天蝎", "10.24-11.22"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_SHESHOU, "射手", "11.23-12.21"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_MOJIE, "摩羯", "12.22-1.19"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_SHUIPING, "水瓶", "1.20-2.18"));
		xingzuos.add(new Xingzuo(Xingzuo.ID_SHUANGYU, "双鱼", "2.19-3.20"));
		return xingzuos;
	}
}
