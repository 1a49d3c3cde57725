/*
 * Lists a store's orders in a pull-to-refresh list that pages and can be searched by order number.
 * Every onResume posts 4096, which reloads page 1 through getDateThread, while getMore fetches the
 * next page into moreList. Both run getOrderList on a background thread, which sends the stored
 * store id, pageIndex and the search text. They report to the handler by message code, and the
 * handler binds or appends the results on the main thread. Tapping a row opens
 * OrderProcessDetailActivity, and the scan button fills the search field from CaptureActivity's
 * result.
 */
package com.teltazo.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.OrderProcessListAdapter;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.Order;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;
import com.teltazo.android.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessListActivity extends Activity {
	private RefreshListView listView;
	private OrderProcessListAdapter adapter;
	private List<Order> orderList;
	private EditText orderText;
	private ImageButton search, ewmbtn;
	/**
	 * Page number sent to the server; getDateThread resets it to 1 and getMore advances it.
	 */
	private int pageIndex=1;
	/**
	 * Holds only the latest page fetched by getMore until the handler appends it to orderList.
	 */
	private List<Order> moreList = new ArrayList<Order>();
	private SharedPreferences preference;
	private String storeid;
	
	/**
	 * Codes: 4096 reloads with a progress dialog, 4097 shows fetched rows, 4098 means no matching
	 * rows, 4101 means no further page, 4099 means a network or parse failure, and 4100 rebinds
	 * the current list.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 4096:
				MainActivity.startProgressDialog(OrderProcessListActivity.this);
				getDateThread();
				break;
			case 4097:
				// pageIndex is 1 after a full reload, so the new list replaces the shown one and
				// the adapter is set again. Otherwise the page in moreList is appended to
				// orderList.
				if (pageIndex==1) {
					adapter.setList(orderList);
					listView.setAdapter(adapter);
				}else {
					orderList.addAll(moreList);
					adapter.setList(orderList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4098:
				adapter.setList(orderList);
				adapter.notifyDataSetChanged();
				// Reached from a reload that returned no rows; orderList is then an empty list,
				// which empties the shown list.
				Toast.makeText(OrderProcessListActivity.this, "没有符合条件的数据!", Toast.LENGTH_SHORT).show();
				break;
			case 4101:
				adapter.setList(orderList);
				adapter.notifyDataSetChanged();
				// Reached when getMore got an empty page; rows already shown stay in place.
				Toast.makeText(OrderProcessListActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
				break;	
			case 4099:
				Toast.makeText(OrderProcessListActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case 4100:
				adapter.setList(orderList);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_process_list);
		initViews();
		adapter = new OrderProcessListAdapter(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderProcessListActivity.this, 
						OrderProcessDetailActivity.class);
				// The clicked position is reduced by one before indexing orderList, so position 1
				// opens the first order.
				intent.putExtra("orderNo", orderList.get(position-1).OrderNo);
				startActivity(intent);
			}
		});
		
		search.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Reloads page 1 with the current search text but without the progress dialog that
				// the 4096 path shows.
				getDateThread();
			}
		});
		ewmbtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent codeint = new Intent(OrderProcessListActivity.this, 
						CaptureActivity .class);
				// Request code 0x12 is the one that onActivityResult matches.
				OrderProcessListActivity.this.startActivityForResult(codeint, 0x12);
			}
		});
		
	}
	
	@Override//在非UI线程获取数据
	protected void onResume() {
		super.onResume();
		// Each return to this screen, including from the detail page, reloads page 1 and drops any
		// further pages already loaded.
		handler.sendEmptyMessage(4096);
	}
	
	public void getDateThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Resetting inside the thread, before the request, makes both the request and the
				// handler's 4097 branch treat this as page 1.
				pageIndex=1;
				try {
					orderList = getOrderList();
					if (orderList!=null&&orderList.size()>0) {					 
						Message msg = new Message();
						msg.arg1 = orderList.size();
						msg.what = 4097;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(4098);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4099);
				}	
			}
		}).start();
	}
	
	public void getMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pageIndex is increased before the request and taken back when it fails, so the
				// next load asks for the same page; an empty page leaves later loads past it.
				pageIndex++;
				try {
					moreList = getOrderList();
					if (moreList!=null&&moreList.size()>0) {
						Message msg = new Message();
						msg.arg1 = moreList.size();
						msg.what = 4097;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(4101);
					}
				} catch (Exception e) {
					pageIndex--;
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}
	
	/**
	 * Builds Orders from the data array when the status is SUCCESS, compared ignoring case. Any
	 * other status, missing data or an empty array gives an empty list, never null. Network
	 * errors, and data that is not a JSONArray, throw to the caller.
	 */
	public List<Order> getOrderList() throws Exception{
		List<Order> list = new ArrayList<Order>();
		String url = "Handle/OrderHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("storeid", storeid);
		rawParams.put("pageindex", String.valueOf(pageIndex));
		// An empty search field sends an empty orderno, and a scanned code from onActivityResult
		// is sent by the next load.
		rawParams.put("orderno", orderText.getText().toString().trim());
		rawParams.put("method", "orderlist");
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if("SUCCESS".equalsIgnoreCase(json.getStatus())){
			JSONArray array = (JSONArray)json.getData();
			if(null != array){
				if (array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Order order = new Order(obj);
						list.add(order);
					}
					return list;
				}else {
					return list;
				}
			}
		}
		return list;
	}
	
	private void initViews(){
		listView = (RefreshListView) findViewById(R.id.orderListView1);
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The two-second sleep runs on the AsyncTask worker; getDateThread then
						// starts its own thread and returns at once.
						SystemClock.sleep(2000);
						getDateThread();
						return null;
					}	
					@Override
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						listView.onRefreshFinish();
					} 		 
				}.execute();
			}
			@Override
			public void onLoadMoring() {	
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						getMore();
						return null;
					}	
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
						listView.onRefreshFinish();
					} 
		 		 
				}.execute();
			}
		});
		orderText = (EditText) findViewById(R.id.input_mobile1);
		search = (ImageButton) findViewById(R.id.search1);
		ewmbtn = (ImageButton) findViewById(R.id.ewmbtn1);
		preference = getSharedPreferences("member", Context.MODE_PRIVATE);
		// Reads "Storied" from the "member" preferences; storeid is null when that key was never
		// saved.
		storeid = preference.getString("Storied", null);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan started with 0x12 and finished with RESULT_OK is used, and an empty code
		// leaves the search text as it was.
		if (requestCode == 0x12 && resultCode == RESULT_OK) {
			if(null != data){
				String code = data.getStringExtra("SG_CODE");
				if (!code.equals("")) {
					orderText.setText(code);
				}
			}
			
		}
	}

	/**记录用户首次点击返回键的时间*/
	private long exitTime;
	/**
	 * exitTime starts at 0, so the first back press always shows the toast. If that toast comes at
	 * time t, a second press at t+1500 ms is under 2000 and finishes the screen. A second press at
	 * t+2500 ms shows the toast again and restarts the window. Back is always consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if ((System.currentTimeMillis() - exitTime) >= 2000) {
				Toast.makeText(this, "再按一次退出商户后台系统", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				 finish();
			}
			return true;
		}
		// Other keys, such as volume, go to the base class.
		return super.onKeyDown(keyCode, event);
	}
	
}
