/*
 * Shows each object of a JSONArray as one list row, with the given layout resource inflated into a
 * LinearLayout for each row.
 */
package com.teltazo.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class MArryAdapter extends ArrayAdapter<JSONObject> {

	private int resource;

	public MArryAdapter(Context context, int resource,
			JSONArray arr) {
		super(context,resource);
		this.resource = resource;
		// optJSONObject yields null for entries that are not objects, so those rows hold null
		// items.
		for (int i = 0; i < arr.length(); i++) {
			add(arr.optJSONObject(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject images = getItem(position);
		LinearLayout imageListView;
		// New rows inflate the layout into a fresh LinearLayout and recycled rows are reused
		// unchanged; no row content is filled from the item.
		if (convertView == null) {
			imageListView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, imageListView, true);
		} else {
			imageListView = (LinearLayout) convertView;
		}
		return imageListView;
	}
}
