/*
 * Shows a paged, pull-to-refresh list of orders with OrderStatus 3 for a date range passed in the
 * starting intent, filtered by staff and station IDs from the "member" preferences. onCreate sends
 * 0x1000 to the handler, which shows the loading layout and runs getDateThread. Refresh and
 * load-more gestures on the RefreshListView run getDateThread or getMore after a two-second pause.
 * Both worker threads call getSearchList for the current pageIndex and report through message
 * codes; the handler then replaces the adapter's list for page 1 or appends moreList to orderList.
 * Tapping a row opens that order's detail screen.
 */
package com.teltazo.android.activity;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.SearchListadapter;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.Order;
import com.teltazo.android.util.CommentUtil;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;
import com.teltazo.android.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListActivity extends Activity {
	/** 查询列表的listview */
	private RefreshListView listView;
	/** 订单列表 */
	private List<Order> orderList;
	/** 服务商代码 */
	private String StaffID;
	/** 营业网点ID */
	private String DeliStationID;
	/** 查询开始日期 */
	private String check_date_1;
	/** 查询结束日期 */
	private String check_date_2;
	/** 适配器 */
	private SearchListadapter adapter;
	/** 加载动画 */
	private ImageView loadImage;
	/** 页数 */
	private int pageIndex = 1;
	/** 更多数据 */
	private List<Order> moreList = new ArrayList<Order>();
	/** 加载布局 */
	private LinearLayout loadLayout;
	/** 返回按钮 */
	private Button backbtn;
	/** shareprefre */
	private SharedPreferences preference;
	/**
	 * Runs on the main thread, so only it changes views and the adapter: 0x1000 start loading,
	 * 0x1001 a page arrived, 0x1002 first page empty, 0x1003 request failed, 0x1004 no further
	 * page.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x1000:
				// 加载界面
				loadLayout.setVisibility(View.VISIBLE);
				getDateThread();
				break;
			case 0x1001:

				loadLayout.setVisibility(View.GONE);
				// pageIndex picks replace or append: after getDateThread it is 1 and orderList
				// already holds the page, and after getMore it is above 1 and moreList holds it;
				// for example, 10 rows on page 1 plus 10 from load-more at pageIndex 2 gives 20
				// rows.
				if (pageIndex == 1) {

					adapter.setList(orderList);
					listView.setAdapter(adapter);
				} else {
					orderList.addAll(moreList);
					adapter.setList(orderList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 0x1002:
				loadLayout.setVisibility(View.GONE);

				// getSearchList returns an empty list rather than null, so an empty first page
				// clears the adapter instead of leaving old rows.
				adapter.setList(orderList);
				adapter.notifyDataSetChanged();
				Toast.makeText(SearchListActivity.this, "没有符合条件的数据!",
						Toast.LENGTH_SHORT).show();
				break;
			case 0x1003:
				loadLayout.setVisibility(View.GONE);

				Toast.makeText(SearchListActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			case 0x1004:
				loadLayout.setVisibility(View.GONE);
				adapter.setList(orderList);
				adapter.notifyDataSetChanged();
				Toast.makeText(SearchListActivity.this, "没有更多数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchlistmain);

		initViews();

		Intent intent = getIntent();
		check_date_1 = intent.getStringExtra("check_date_1");
		check_date_2 = intent.getStringExtra("check_date_2");
		// Sent rather than called, so the handler runs after onCreate returns, by which time
		// adapter below has been assigned.
		handler.sendEmptyMessage(0x1000);
		loadImage.startAnimation(CommentUtil.getAnim(this));
		adapter = new SearchListadapter(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SearchListActivity.this,
						OrderProcessDetailActivity.class);
				// The click position is shifted by one, so position 1 maps to orderList index 0.
				intent.putExtra("orderNo",
						orderList.get(position - 1).OrderNo);
				startActivity(intent);
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 线程初始化
	 */
	public void getDateThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset on the worker thread; orderList is assigned here and read later by the
				// handler on the main thread.
				pageIndex = 1;
				try {
					orderList = getSearchList();
					if (orderList != null && orderList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = orderList.size();
						msg.what = 0x1001;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0x1002);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1003);
				}

			}
		}).start();

	}

	/**
	 * 获取更多
	 */
	public void getMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Advanced before the request; on an exception it is rolled back so the next
				// load-more asks for the same page, while an empty page leaves it advanced.
				pageIndex = pageIndex + 1;
				try {
					moreList = getSearchList();
					if (moreList != null && moreList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = moreList.size();
						msg.what = 0x1001;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0x1004);
					}
				} catch (Exception e) {
					// 请求失败，下次还取这一页
					pageIndex = pageIndex - 1;
					handler.sendEmptyMessage(0x1003);
				}

			}
		}).start();
	}

	/**
	 * 网络请求
	 */
	public List<Order> getSearchList() throws Exception {
		// Always returns a non-null list, empty when the status is not SUCCESS or the data array
		// is empty; exceptions from the request or JSON parsing propagate to callers, which send
		// 0x1003.
		List<Order> orders = new ArrayList<Order>();
		String url = "Order.aspx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("StaffID", StaffID);
		rawParams.put("StationID", DeliStationID);
		// The server receives the page number under the key pageCount, starting at 1.
		rawParams.put("pageCount", String.valueOf(pageIndex));
		rawParams.put("check_date_1", check_date_1);
		rawParams.put("check_date_2", check_date_2);
		rawParams.put("OrderStatus", "3");
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			// On SUCCESS the data is cast to a JSONArray; any other type throws
			// ClassCastException, which callers report as 0x1003.
			JSONArray list = (JSONArray) json.getData();
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					Order order = new Order(obj);
					orders.add(order);
				}
			}
		}
		return orders;
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		/** 查询列表的listview */
		listView = (RefreshListView) findViewById(R.id.searchListView);

		// Each callback sleeps 2 s on the AsyncTask background thread and then only starts another
		// thread, so onPostExecute runs once that thread has started, without waiting for its
		// data; the list itself is updated later by the handler.
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						getDateThread();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 告诉列表数据已刷新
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
						// 告诉列表数据已刷新
						adapter.notifyDataSetChanged();
						listView.onRefreshFinish();
					}
				}.execute();
			}
		});
		/** shareprefre */
		preference = getSharedPreferences("member", Context.MODE_PRIVATE);
		// Read here in initViews, before onCreate reads the dates and sends 0x1000, so
		// getSearchList sees them; missing keys give null parameters.
		StaffID = preference.getString("StaffID", null);
		DeliStationID = preference.getString("DeliStationID", null);
		/** 加载布局 */
		loadLayout = (LinearLayout) findViewById(R.id.loading);
		loadImage = (ImageView) loadLayout.findViewById(R.id.load_image);
		/** 返回按钮 */
		backbtn = (Button) findViewById(R.id.search_back_btn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly, and the super call below still runs with the same
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
}
