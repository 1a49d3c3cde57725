/*
 * Shows unpaid orders, one row per OrderInfo: order number, time, price with the yuan sign, and
 * address. setList swaps in the caller's list by reference and does not refresh, so the caller
 * calls notifyDataSetChanged afterwards. Every element must be an OrderInfo or the cast in getView
 * fails.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltazo.android.R;

import java.util.ArrayList;
import java.util.List;

import model.OrderInfo;

/**
 * 未付款订单列表
 */
public class NoPayOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before setList is called.
	 */
	private List list = new ArrayList();

	public NoPayOrderAdapter(Context context) {
		this.context = context;
	}

	public void setList(List list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.nopaylistitem, null);
		}
		// The list is raw, so the element is cast. Every field is overwritten on each bind, so a
		// recycled row keeps no stale text.
		OrderInfo order = (OrderInfo) list.get(position);
		((TextView) convertView.findViewById(R.id.nopay_orderno)).setText("订单号：" + order.orderNo);
		((TextView) convertView.findViewById(R.id.nopay_time)).setText(order.addTime);
		((TextView) convertView.findViewById(R.id.nopay_price)).setText("￥" + order.totalPrice);
		((TextView) convertView.findViewById(R.id.nopay_address)).setText(order.address);
		return convertView;
	}
}
