/*
 * Binds Order entries to process_list_item4 rows showing order number, store name, store address,
 * send time, user address and delivery mode. The ViewHolder in each row's tag keeps the six
 * TextViews so a recycled row skips the lookups, and the delivery mode is coloured by value.
 */
package com.teltazo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.entity.Order;

import java.util.List;

public class SearchListadapter extends BaseAdapter {

	private List<Order> list;
	private Context context;

	public SearchListadapter(Context context) {
		this.context = context;
	}

	public List<Order> getList() {
		return list;
	}

	public void setList(List<Order> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// setList has to run before the list asks for a count.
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
		ViewHolder holder = null;
		// Only a freshly inflated row runs findViewById; reused rows take the holder from their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.process_list_item4, null);
			holder.orde_num = (TextView) convertView
					.findViewById(R.id.orde_num4);
			holder.orde_name = (TextView) convertView
					.findViewById(R.id.orde_name4);
			holder.orde_adrs = (TextView) convertView
					.findViewById(R.id.ord_adrs4);
			holder.orde_time = (TextView) convertView
					.findViewById(R.id.orde_time4);
			holder.orde_mony = (TextView) convertView
					.findViewById(R.id.orde_mony4);
			holder.peis_fs = (TextView)convertView.findViewById(R.id.peis_fs4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.orde_num.setText(list.get(position).OrderNo);
		holder.orde_name.setText(list.get(position).StoreName);
		holder.orde_adrs.setText(list.get(position).StoreAddr);
		holder.orde_time.setText(list.get(position).SendTime);
		// The field held as orde_mony receives the user address.
		holder.orde_mony.setText(list.get(position).UserAddr);
		// Only "预定配送" uses rel_fs; every other mode sets text_color back, so a recycled row loses
		// an earlier highlight. Peisfs must not be null.
		if(list.get(position).Peisfs.equals("预定配送")){
			holder.peis_fs.setTextColor(context.getResources().getColor(R.color.rel_fs));
			holder.peis_fs.setText(list.get(position).Peisfs);
		} else{
			holder.peis_fs.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.peis_fs.setText(list.get(position).Peisfs);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView orde_num;
		TextView orde_adrs;
		TextView orde_name;
		TextView orde_time;
		TextView orde_mony;
		TextView peis_fs;
	}

}
