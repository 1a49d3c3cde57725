/*
 * Feeds a ListView with account detail entries, one searchlistitem row each, showing order number,
 * time, amount prefixed with "￥" and a status label. The caller hands over the list with setList
 * before the view asks for rows, and getView reuses scrolled-off rows through the ViewHolder kept
 * in each row's tag.
 */
package com.teltazo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.entity.AcountDetail;

import java.util.List;

public class AcountDetAdapter extends BaseAdapter {

	private List<AcountDetail> list;
	private Context context;
	
	public AcountDetAdapter(Context context){
		this.context = context;
	}
	
	public List<AcountDetail> getList() {
		return list;
	}

	public void setList(List<AcountDetail> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// setList must have run first; with no list this throws NullPointerException.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) { 
		// The id is just the position, so it does not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row; a recycled row brings its holder back from
		// the tag.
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
		// Only status "5" has a label; any other status clears what a recycled row last held.
		if(list.get(position).orderstatus.equals("5")){
			holder.orde_statu.setText("已完成");
		}else{
			holder.orde_statu.setText("");
		}
		return convertView;
	}
	class ViewHolder{
		TextView orde_num;
		TextView orde_statu;
		TextView orde_time;
		TextView orde_money;
	}

}
