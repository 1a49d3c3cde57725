/*
 * Binds SearchOrder entries to searchlistitem rows with order number, time, amount prefixed by "￥"
 * and the status text as stored. Rows are recycled: a new row caches its four TextViews in a
 * ViewHolder tag, and every bind overwrites all four, so no text from the previous entry remains.
 */
package com.teltazo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.entity.SearchOrder;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private List<SearchOrder> list;
	private Context context;
	
	public SearchAdapter(Context context){
		this.context = context;
	}
	
	public List<SearchOrder> getList() {
		return list;
	}

	public void setList(List<SearchOrder> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Requires setList first; a null list throws NullPointerException here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) { 
		// Position doubles as id, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.searchlistitem, null);
			holder.orde_num =(TextView) convertView.findViewById(R.id.orderno);
			holder.orde_money =(TextView) convertView.findViewById(R.id.odermoney);
			holder.orde_statu =(TextView) convertView.findViewById(R.id.oderstatus);
			holder.orde_time =(TextView) convertView.findViewById(R.id.addtime);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		holder.orde_num.setText(list.get(position).orderno);
		holder.orde_time.setText(list.get(position).addtime);
		holder.orde_money.setText("￥"+list.get(position).orderamount);
		// Unlike AcountDetAdapter, which labels only status "5", this shows the raw orderstatus
		// value without mapping.
		holder.orde_statu.setText(list.get(position).orderstatus);
		return convertView;
	}
	class ViewHolder{
		TextView orde_num;
		TextView orde_statu;
		TextView orde_time;
		TextView orde_money;
	}

}
