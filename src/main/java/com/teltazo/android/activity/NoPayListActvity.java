package com.teltazo.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import adapter.NoPayOrderAdapter;
import model.ApiResult;
import model.OrderInfo;

import com.teltazo.android.R;
import com.teltazo.android.util.ApiClient;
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
		storeId = memberPrefs.getString("Storied", null);
		userKey = memberPrefs.getString("UserKey", null);
		loadOrders();
	}

	public void loadOrders() {
		new Thread(new NoPayLoadTask(this)).start();
	}

	public List fetchNoPayOrders() throws Exception {
		List orders = new ArrayList();
		Map params = new HashMap();
		params.put("StoreID", storeId);
		params.put("PageIndex", String.valueOf(pageIndex));
		params.put("PageSize", "10");
		params.put("UserKey", userKey);

		ApiResult result = ApiClient.request("Order/NoPayOrderList",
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
			errorMsg = result.getMessage();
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

}
