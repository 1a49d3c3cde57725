/*
 * Binds Order entries to process_list_item1 rows showing number, send time, user address, delivery
 * mode, pay mode and amount. Rows are recycled through a ViewHolder in the view tag, and the
 * delivery mode and pay mode texts are coloured by value.
 */
package com.teltazo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.entity.Order;

import java.util.List;

public class OrderProcessListAdapter extends BaseAdapter {

	private List<Order> list;
	private Context context;
	
	public OrderProcessListAdapter(Context context){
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
		// Needs setList to have run; a null list makes this throw NullPointerException.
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
		// First use of a row inflates the layout and caches its TextViews; later uses take them
		// from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.process_list_item1, null);
			holder.orde_num =(TextView) convertView.findViewById(R.id.orde_num1);
			holder.orde_time =(TextView) convertView.findViewById(R.id.orde_time1);
			holder.orde_addrs1 =(TextView) convertView.findViewById(R.id.orde_addrs1);
			holder.peis_fs =(TextView) convertView.findViewById(R.id.peis_fs1);
			holder.pay_fs1 =(TextView) convertView.findViewById(R.id.pay_fs1);
			holder.rel_pay =(TextView) convertView.findViewById(R.id.rel_pay);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		holder.orde_num.setText(list.get(position).OrderNo);
		holder.orde_time.setText(list.get(position).SendTime);
		holder.orde_addrs1.setText(list.get(position).UserAddr);
		// Only "预定配送" is drawn in rel_fs; every other mode sets text_color back, so a recycled row
		// does not keep the highlight of its last entry. A null Peisfs throws here.
		if(list.get(position).Peisfs.equals("预定配送")){
			 holder.peis_fs.setTextColor(context.getResources().getColor(R.color.rel_fs));
			 holder.peis_fs.setText(list.get(position).Peisfs);
		 }else{
			 holder.peis_fs.setTextColor(context.getResources().getColor(R.color.text_color));
			 holder.peis_fs.setText(list.get(position).Peisfs);
		 }
		 // Same rule for pay mode: "货到付款" gets rel_fs, anything else text_color.
		 if(list.get(position).PayFs.equals("货到付款")){
			 holder.pay_fs1.setTextColor(context.getResources().getColor(R.color.rel_fs));
			 holder.pay_fs1.setText(list.get(position).PayFs);
		 }else{
			 holder.pay_fs1.setTextColor(context.getResources().getColor(R.color.text_color));
			 holder.pay_fs1.setText(list.get(position).PayFs);
		 }
		// The amount is shown as given with "￥" in front, e.g. 12.5 shows as ￥12.5.
		holder.rel_pay.setText("￥"+list.get(position).PayAmount);
		return convertView;
	}
	class ViewHolder{
		TextView orde_num;
		TextView orde_adrs;
		TextView orde_name;
		TextView orde_time;
		TextView orde_addrs1;
		TextView peis_fs;
		TextView pay_fs1;
		TextView rel_pay;
		Button orde_acep;
	}

}
