/*
 * Lists promotion names, one text row per string. The list is null until setList is called, and
 * getCount reads its size, so setList must run before the adapter is attached. setList does not
 * refresh, so callers notify afterwards.
 */
package com.teltazo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltazo.android.R;

import java.util.List;

/**
 * 促销活动列表，每行一个活动名称
 */
public class ActivityAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public ActivityAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activitylistitem, null);
		}
		TextView activitytext = (TextView) convertView.findViewById(R.id.activitytext);
		// A recycled row only has its text replaced.
		activitytext.setText(list.get(position));
		return convertView;
	}
}
