/*
 * Binds a list of Constellation entries to rows with a name button and a time text, highlighting
 * the selected row. Selection uses 1-based numbers: setSelectedPosition stores one, and a tap
 * reports the row's position plus one to the listener set with setOnButtonLitener. The adapter
 * does not change its own selection on a tap, so the caller stores the reported number and
 * refreshes.
 */
package com.renretec.jingqi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renretec.jingqi.model.Constellation;
import com.garderel.guanjia.R;

import java.util.ArrayList;

public class ConstellationAdapter extends BaseAdapter
{
	private ArrayList<Constellation> mConsList;
	private Context mContext;
	private OnButtonListener onButtonLitener;
	private int selectedPosition;

	public ConstellationAdapter(Context mContext,
			ArrayList<Constellation> lConsList)
	{
		this.mConsList = lConsList;
		this.mContext = mContext;
	}

	public int getCount()
	{
		// Reads the list passed to the constructor, so that list must not be null.
		return mConsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mConsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.constellaion_item, null);
		}
		final Button btnConsName = (Button) convertView
				.findViewById(R.id.btn_constellation_name);
		TextView txtConsTime = (TextView) convertView
				.findViewById(R.id.txt_constellation_time);
		btnConsName.setText(mConsList.get(position).mName);
		txtConsTime.setText(mConsList.get(position).mTime);
		// selectedPosition is 1-based
		if (position == selectedPosition - 1)
		{
			btnConsName.setBackgroundResource(R.drawable.btn_constellation_selected);
		} else
		{
			btnConsName.setBackgroundResource(R.drawable.btn_constellation_selector);
		}
		// A new listener is attached on each bind, so a reused row reports its current position:
		// tapping position 2 reports 3.
		btnConsName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onButtonLitener.result(position + 1);
			}
		});
		return convertView;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

	public interface OnButtonListener
	{
		public void result(int id);
	}

	public void setOnButtonLitener(OnButtonListener onButtonLitener)
	{
		this.onButtonLitener = onButtonLitener;
	}
}
