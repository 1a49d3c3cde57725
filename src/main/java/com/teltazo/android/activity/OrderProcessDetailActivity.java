/*
 * Shows the detail of one order whose number arrives in the "orderNo" intent extra. onCreate posts
 * 4097 to myhandler, which shows a progress dialog and starts a background thread. That thread
 * posts an "orderinfo" request, fills the shared goodslists and order fields, and then posts
 * either 4102 to render the page on the main thread or 4104 to show a network toast. Both the back
 * key and the back button return to MainActivity's "handle" tab. The service button opens a dialog
 * that offers to call a fixed number.
 */
package com.teltazo.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.Goodslist;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.Order;
import com.teltazo.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessDetailActivity extends Activity implements
		OnClickListener {
	private Intent intent;
	/**
	 * Written by the background thread in getDatedetailThread and read by intipage on the main
	 * thread once message 4102 arrives.
	 */
	private Order order;
	/**
	 * Created empty in initViews; getOrderdetail appends each parsed goods entry to it, and
	 * intipage inflates one row per entry.
	 */
	private List<Goodslist> goodslists;
	private Button backBtn, wykf;
	private LinearLayout ordelistlay;
	private TextView order_sum, yh_pice, rel_pice, rel_fs, peis_fs, order_nam,
			orde_adrs, book_time, songd_time, ordeno, orderbz;
	/**
	 * Taken from the "orderNo" extra; getOrderdetail sends this field as the "orderno" request
	 * parameter.
	 */
	private String orderNo;

	/**
	 * Runs on the main thread and drives the load: 4097 starts the request, 4102 renders the order
	 * and 4104 shows a network error toast.
	 */
	@SuppressLint("HandlerLeak")
	final Handler myhandler = new Handler() {
		@SuppressLint({ "HandlerLeak", "ShowToast" })

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is stopped for every message, so case 4097 restarts it just
			// before the request begins.
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				MainActivity.startProgressDialog(OrderProcessDetailActivity.this);
				getDatedetailThread(orderNo);
				break;
			case 4102:
				intipage(order);
				break;
			case 4104:
				Toast.makeText(OrderProcessDetailActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_process_page);
		initViews();
		intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		// Without a non-empty order number no request is made, and the views keep the text they
		// have from the layout.
		if (orderNo != null && !orderNo.equals("")) {
			myhandler.sendEmptyMessage(4097);
		}

	}

	private void initViews() {
		wykf = (Button) findViewById(R.id.wykf1);
		wykf.setOnClickListener(this);
		ordelistlay = (LinearLayout) findViewById(R.id.orderlistlay1);
		order_sum = (TextView) findViewById(R.id.order_sum1);
		yh_pice = (TextView) findViewById(R.id.yh_pice1);
		rel_pice = (TextView) findViewById(R.id.rel_pice1);
		rel_fs = (TextView) findViewById(R.id.rel_fs1);
		peis_fs = (TextView) findViewById(R.id.peis_fs1);
		order_nam = (TextView) findViewById(R.id.order_nam1);
		orde_adrs = (TextView) findViewById(R.id.orde_adrs1);
		book_time = (TextView) findViewById(R.id.book_time1);
		songd_time = (TextView) findViewById(R.id.song_time1);
		ordeno = (TextView) findViewById(R.id.ordeno1);
		orderbz = (TextView) findViewById(R.id.orderbz);
		backBtn = (Button) findViewById(R.id.back_btn1);
		backBtn.setOnClickListener(this);
		goodslists = new ArrayList<Goodslist>();
	}

	/**
	 * Removes the old rows first, so rendering again does not stack them, then adds one inflated
	 * row per goodslists entry. It then fills the price, payment, delivery, consignee, address,
	 * time, number and remark views from the order passed in.
	 */
	public void intipage(Order order) {
		ordelistlay.removeAllViews();
		for (int i = 0; i < goodslists.size(); i++) {
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.goodlistitem, null);
			TextView Goods_title = (TextView) convertView
					.findViewById(R.id.Goods_title);
			TextView Quantity = (TextView) convertView
					.findViewById(R.id.Goods_num);
			TextView Real_Price = (TextView) convertView
					.findViewById(R.id.Goods_price);
			TextView Goods_guige = (TextView) convertView
					.findViewById(R.id.Goods_guige);
			Goods_guige.setText(goodslists.get(i).Goods_guige);
			Goods_title.setText(goodslists.get(i).Goods_title);
			Quantity.setText(goodslists.get(i).Quantity);
			Real_Price.setText(goodslists.get(i).Real_Price);
			ordelistlay.addView(convertView);
		}
		// Amounts are shown with a yuan sign prefix and otherwise exactly as the server sent them.
		order_sum.setText("￥" + order.OrderAmount);
		yh_pice.setText("￥" + order.Discount);
		rel_pice.setText("￥" + order.PayAmount);
		// Cash on delivery here, and scheduled delivery below, are drawn in the rel_fs highlight
		// color; other values keep the view's current color.
		if (order.PayFs.equals("货到付款")) {
			rel_fs.setTextColor(getResources().getColor(R.color.rel_fs));
			rel_fs.setText(order.PayFs);
		} else {
			rel_fs.setText(order.PayFs);
		}
		if (order.Peisfs.equals("预定配送")) {
			peis_fs.setTextColor(getResources().getColor(R.color.rel_fs));
			peis_fs.setText(order.Peisfs);
		} else {
			peis_fs.setText(order.Peisfs);
		}
		order_nam.setText(order.Consignee);
		orde_adrs.setText(order.UserAddr);
		book_time.setText(order.OrderTime);
		songd_time.setText(order.SendTime);
		ordeno.setText(order.OrderNo);
		orderbz.setText(order.OrderBz);

	}

	/**
	 * Runs getOrderdetail off the main thread, because Android rejects network calls made on it,
	 * and reports back only through myhandler. A null order and a thrown exception both end as
	 * 4104.
	 */
	public void getDatedetailThread(final String ordernum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					order = getOrderdetail(ordernum);
					if(order!=null){
						myhandler.sendEmptyMessage(4102);
					}else {
						myhandler.sendEmptyMessage(4104);
					}
				} catch (Exception e) {
					myhandler.sendEmptyMessage(4104);
				}

			}

		}).start();
	}

	/**
	 * Posts method "orderinfo" to the order handler. On a SUCCESS status, compared ignoring case,
	 * with a data object, it adds each "goodlist" entry to goodslists and builds the Order from
	 * the same object. Any other status, or missing data, returns null; network and parse errors
	 * are thrown to the caller.
	 */
	public Order getOrderdetail(String ordernum) throws Exception {
		String url = "Handle/OrderHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		Order detail = null;
		rawParams.put("orderno", orderNo);
		rawParams.put("method", "orderinfo");
		JsonDTO result = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
			JSONObject obj = (JSONObject) result.getData();
			if (obj != null) {
				JSONArray goodList = obj.optJSONArray("goodlist");
				// optJSONArray returns null when "goodlist" is missing; the order shows without goods.
				if (goodList != null && goodList.length() != 0) {
					for (int j = 0; j < goodList.length(); j++) {
						JSONObject jsonObject = goodList.optJSONObject(j);
						Goodslist goodslist = new Goodslist(jsonObject);
						goodslists.add(goodslist);
					}
				}
				detail = new Order(obj);
			}
		}
		return detail;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back brings the running MainActivity (whose static tabhost is switched) to the front
			// on the "handle" tab rather than just popping this screen.
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP reuses the running MainActivity and drops the
			// activities above it, instead of creating a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			MainActivity.tabhost.setCurrentTabByTag("handle");
			MainActivity.orderByPhoneButton.setChecked(true);
			finish();
		}
		// Other keys still reach the base class, and so does the back key after finish has been
		// called.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same return path as the back key in onKeyDown.
		case R.id.back_btn1:
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			MainActivity.tabhost.setCurrentTabByTag("handle");
			MainActivity.orderByPhoneButton.setChecked(true);
			finish();
			break;
		case R.id.wykf1:
			final Dialog dialog= new Dialog(this, R.style.FullHeightDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.alterdialog, null);
			TextView wykephone = (TextView) view.findViewById(R.id.wykephone);
			Button cancle = (Button) view.findViewById(R.id.cancelcall);
			Button call = (Button) view.findViewById(R.id.call);
			wykephone.setText("0000-00000000");
			dialog.setContentView(view);
			// Not cancelable, so the back key and touches outside the dialog leave it open; only
			// the cancel button dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
				}
			});
			call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials at once without the dialer's confirmation step and needs
					// the CALL_PHONE permission. The dialog is left open behind the call.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-00000000"));
					startActivity(callIntent);
					}
			});	
			break;
		}
	}
}
