/*
 * ArrayAdapter base whose count comes from the list it was given, with automatic change
 * notification turned off and a LayoutInflater created on first use.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public class BaseAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater mLayoutInflater;

    private List<T> mItems;

    public BaseAdapter(Context context, List<T> items) {
        // Resource id 0 leaves the inherited getView no layout to inflate, so subclasses supply
        // their own views.
        super(context, 0, items);
        // add or remove calls do not refresh the list; callers must call notifyDataSetChanged
        // themselves.
        setNotifyOnChange(false);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public LayoutInflater getLayoutInflater() {
        synchronized (this) {
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(getContext());
            }
        }
        return mLayoutInflater;
    }

}
