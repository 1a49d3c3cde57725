/*
 * Lists unpaid orders ten per page from Order/NoPayOrderList, using StoreID and UserKey read from
 * the "member" preferences on each resume. Each load runs NoPayLoadTask on a new thread. The task
 * posts the fetched list as 4097, a server error as 4098, or an exception as 4099 to NoPayHandler.
 * The handler ends the refresh indicator, then replaces or extends the list depending on
 * pageIndex. Pull-to-refresh resets pageIndex to 1, and load-more increments it.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import adapter.NoPayOrderAdapter;
import model.OrderInfo;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未付款订单列表页面
 */
public class NoPayListActvity extends Activity {
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static NoPayListActvity instance;

	private Button backButton;
	int pageIndex = 1;
	String errorMsg;
	LinearLayout emptyLayout, orderLayout;
	RefreshListView orderListView;
	private SharedPreferences memberPrefs;
	private String storeId, userKey;
	List orders = new ArrayList();
	NoPayOrderAdapter orderAdapter;
	final Handler handler = new NoPayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nopaylist);

		MainActivity.addActivity(this);
		instance = this;
		initViews();
		orderAdapter = new NoPayOrderAdapter(NoPayListActvity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		memberPrefs = getSharedPreferences("member", MODE_PRIVATE);
		// A missing key yields null, which is sent as the parameter value.
		storeId = memberPrefs.getString("Storied", null);
		userKey = memberPrefs.getString("UserKey", null);
		// Reloads using whatever pageIndex currently holds.
		loadOrders();
	}

	public void loadOrders() {
		new Thread(new NoPayLoadTask(this)).start();
	}

	public List fetchNoPayOrders() throws Exception {
		// On a server failure this returns an empty list and sets errorMsg, which the load task
		// checks.
		List orders = new ArrayList();
		Map params = new HashMap();
		params.put("StoreID", storeId);
		params.put("PageIndex", String.valueOf(pageIndex));
		params.put("PageSize", "10");
		params.put("UserKey", userKey);

		JsonDTO result = HttpUtil.postRequest("Order/NoPayOrderList",
				params);
		if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
			JSONArray orderArray = (JSONArray) result.getData();
			if (orderArray != null && orderArray.length() > 0) {
				for (int i = 0; i < orderArray.length(); i++) {
					JSONObject json = orderArray.getJSONObject(i);
					OrderInfo order = new OrderInfo(json);
					orders.add(order);
				}
			}
		} else {
			errorMsg = result.getLog();
		}
		return orders;
	}

	private void initViews() {
		orderListView = (RefreshListView) findViewById(R.id.orderListView1);
		orderListView.setOnRefreshListener(new OrderRefreshListener(this));
		backButton = (Button) findViewById(R.id.pay_back);
		backButton.setOnClickListener(new NoPayBackClickListener(this));
		emptyLayout = (LinearLayout) findViewById(R.id.no_order_lay);
		orderLayout = (LinearLayout) findViewById(R.id.orderlay);
	}

	static class NoPayLoadTask implements Runnable {
		private NoPayListActvity activity;

		NoPayLoadTask(NoPayListActvity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// Cleared first, so a message left over from an earlier load cannot make this
				// fetch look failed.
				activity.errorMsg = null;
				List list = activity.fetchNoPayOrders();
				if (activity.errorMsg != null) {
					activity.handler.sendEmptyMessage(4098);
				} else {
					activity.handler.obtainMessage(4097, list).sendToTarget();
				}
			} catch (Exception e) {
				activity.handler.sendEmptyMessage(4099);
			}
		}
	}

	static class NoPayHandler extends Handler {
		private NoPayListActvity activity;

		NoPayHandler(NoPayListActvity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Called before the switch so the refresh indicator ends on success and failure alike.
			activity.orderListView.onRefreshFinish();
			switch (msg.what) {
			case 4097:
				// 第一页替换列表，以后的页接在后面
				if (activity.pageIndex == 1) {
					activity.orders.clear();
				}
				activity.orders.addAll((List) msg.obj);
				// For example, an empty first page shows emptyLayout and hides orderLayout.
				boolean empty = activity.orders.size() == 0;
				activity.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
				activity.orderLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
				activity.orderAdapter.setList(activity.orders);
				if (activity.pageIndex == 1) {
					// The first page sets the adapter afresh. Later pages only notify it, so the
					// rows already shown stay in place.
					activity.orderListView.setAdapter(activity.orderAdapter);
				} else {
					activity.orderAdapter.notifyDataSetChanged();
				}
				break;
			case 4098:
				Toast.makeText(activity, activity.errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				Toast.makeText(activity, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	static class OrderRefreshListener implements RefreshListView.OnRefreshListener {
		private NoPayListActvity activity;

		OrderRefreshListener(NoPayListActvity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.pageIndex = 1;
			activity.loadOrders();
		}

		@Override
		public void onLoadMoring() {
			// Incremented before the load, so the next page is requested. The index stays advanced
			// even if that load fails.
			activity.pageIndex++;
			activity.loadOrders();
		}
	}

	static class NoPayBackClickListener implements View.OnClickListener {
		private NoPayListActvity activity;

		NoPayBackClickListener(NoPayListActvity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

}
