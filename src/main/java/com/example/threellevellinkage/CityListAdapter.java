/*
 * Lists the names of one level of the region picker, one row each.
 */
package com.example.threellevellinkage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows come straight from the names array handed to the constructor, and the adapter keeps that
 * reference, not a copy.
 */
public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mNames;

	public CityListAdapter(Context context, String[] names) {
		mContext = context;
		mNames = names;
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if a different names array is shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only because every row this adapter makes is a plain TextView; a reused
		// row is restyled each time.
		TextView text = convertView == null ? new TextView(mContext) : (TextView) convertView;
		text.setPadding(24, 24, 24, 24);
		text.setTextColor(0xFF333333);
		text.setText(mNames[position]);
		return text;
	}
}
