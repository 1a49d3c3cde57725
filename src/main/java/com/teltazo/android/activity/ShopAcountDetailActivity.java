/*
 * Shows the orders of one statement period, whose start date, end date and status arrive as intent
 * extras, and lets the user confirm that period. onResume sends 4368, which shows or hides the
 * confirm button, fills the date fields and starts the first page load. Worker threads post to
 * BalanceHandler.ashx ("detail" for pages, "sure" for confirmation) and report back to handler by
 * message code, and the handler updates views on the UI thread. getDetailList also stores the
 * response object and sends 4100, so intpage can show the totals and keep the key that
 * confirmation sends.
 */
package com.teltazo.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.AcountDetAdapter;
import com.teltazo.android.entity.AcountDetail;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAcountDetailActivity extends Activity {
	private TextView sum_price;
	private TextView rel_price;
	private String confirmsdate;
	private String confirmedate;
	private EditText check_date_1;
	private EditText check_date_2;
	private Button acounttruebtn;
	private String Storied;
	/**
	 * Data object of the latest successful detail response. It is written on a worker thread and
	 * read by intpage on the UI thread once 4100 arrives.
	 */
	private JSONObject jsonObject;

	private RefreshListView orderlist;
	private Button backBtn;
	private SharedPreferences preference;
	private String channelid;
	private AcountDetAdapter adapter;
	/**
	 * One-based page number sent as "pageindex". getDateThread sets it back to 1, and getMore
	 * raises it by one per load-more.
	 */
	private int pageIndex = 1;
	private List<AcountDetail> detailList = new ArrayList<AcountDetail>();
	/**
	 * Taken from the "key" field of the latest detail response and sent back by getAcountTrue to
	 * confirm this period.
	 */
	private String key;
	private List<AcountDetail> moreList = new ArrayList<AcountDetail>();
	/**
	 * Period status passed in by the caller. The value "0" is the only one that shows the confirm
	 * button.
	 */
	private String statuse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist_detail);
		initViews();
		adapter = new AcountDetAdapter(this);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message first closes the progress dialog, so case 4368 closes any earlier
			// dialog before it opens its own.
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 4368:
				MainActivity.startProgressDialog(ShopAcountDetailActivity.this);
				// 判断状态
				if (statuse.equals("0")) {// 0为对账中
					acounttruebtn.setVisibility(View.VISIBLE);
				} else {
					acounttruebtn.setVisibility(View.GONE);
				}
				check_date_1.setText(confirmsdate);
				check_date_2.setText(confirmedate);
				getDateThread();
				break;
			// Sent by getDetailList once jsonObject has been stored, so intpage can read it on the
			// UI thread.
			case 4100:
				intpage();
				break;
			// On page 1 the adapter is set again so the new detailList is shown. On later pages
			// moreList is appended to detailList, e.g. 10 shown rows plus a page of 10 make 20.
			case 4097:
				if(pageIndex == 1){
					adapter.setList(detailList);
					orderlist.setAdapter(adapter);
				}else{
					detailList.addAll(moreList);
					adapter.setList(detailList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4098:
				adapter.setList(detailList);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopAcountDetailActivity.this, "没有符合条件的数据!",
						Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				Toast.makeText(ShopAcountDetailActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			// 对账成功
			case 4102:
				acounttruebtn.setVisibility(View.GONE);
				Toast.makeText(ShopAcountDetailActivity.this, "对账确认成功!",
						Toast.LENGTH_SHORT).show();
				break;
			// 对账失败
			case 4103:
				Toast.makeText(ShopAcountDetailActivity.this, "对账确认失败!",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent by getMore when the next page came back empty.
			case 4101:
				adapter.setList(detailList);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopAcountDetailActivity.this, "没有更多数据了!",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(4368);
	}

	public void getDateThread() {
		new Thread(new Runnable() {
			public void run() {
				// Reset before getDetailList reads pageIndex for the request.
				pageIndex = 1;// 重置页码
				try {
					detailList = getDetailList();
					if (detailList != null && detailList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = detailList.size();
						msg.what = 4097;
						handler.sendMessage(msg);
					} else {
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
			public void run() {
				// Incremented before the request. An empty page is not asked for again; a failed one
				// is rolled back, so the next load-more asks for it again.
				pageIndex++;// 页码加1
				try {
					moreList = getDetailList();
					if (moreList != null && moreList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = moreList.size();
						msg.what = 4097;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4101);// 发送集合为空通知
					}
				} catch (Exception e) {
					pageIndex--;// 失败的页下次重取
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}
	

	/**
	 * Posts the channel, store, page and date range. On SUCCESS it keeps the data object and sends
	 * 4100 before it reads the "detail" array, turning each element into an AcountDetail. A
	 * non-success status or an empty or absent array returns an empty list, which callers report
	 * as 4098 or 4101. Exceptions from the request reach the callers, which send 4099.
	 */
	public List<AcountDetail> getDetailList() throws Exception {
		List<AcountDetail> list = new ArrayList<AcountDetail>();
		String url = "Handle/BalanceHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "detail");
		// Page 3, for example, is sent as the string "3".
		rawParams.put("pageindex", pageIndex + "");
		rawParams.put("sdate", confirmsdate);
		rawParams.put("edate", confirmedate);
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if (json.getStatus().equalsIgnoreCase("SUCCESS")) {
			jsonObject = (JSONObject) json.getData();
			if (jsonObject != null) {
				// 通知界面显示汇总金额
				Message msg = handler.obtainMessage();
				msg.what = 4100;
				handler.sendMessage(msg);
				JSONArray array = jsonObject.optJSONArray("detail");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject objWithList = array.getJSONObject(i);
						AcountDetail order = new AcountDetail(objWithList);
						list.add(order);
					}
				} else {
					return list;
				}
			}
		}
		return list;
	}

	/**
	 * Runs on the UI thread from case 4100. optString gives an empty string for a missing field,
	 * so a missing total shows only the "￥" sign.
	 */
	private void intpage() {
		key = jsonObject.optString("key");
		sum_price.setText("￥" + jsonObject.optString("sumorderprice"));
		rel_price.setText("￥" + jsonObject.optString("sumpayprice"));
	}

	@SuppressLint("SimpleDateFormat")
	private void initViews() {
		// These extras are filled in by the period list screen when a row is tapped.
		confirmsdate = getIntent().getStringExtra("confirmsdate");
		confirmedate = getIntent().getStringExtra("confirmedate");
		statuse = getIntent().getStringExtra("statuse");
		sum_price = (TextView) findViewById(R.id.deta_sum_price);
		rel_price = (TextView) findViewById(R.id.deta_rel_price);
		acounttruebtn = (Button) findViewById(R.id.acounttruebtn);
		acounttruebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getAcountThread();
			}
		});
		// 下拉刷新
		orderlist = (RefreshListView) findViewById(R.id.detailorderlist);
		orderlist.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 执行下啦刷新的操作
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// 这里用来加载耗时操作
						SystemClock.sleep(2000);
						// getDateThread starts its own thread and returns at once. onPostExecute
						// can therefore finish the refresh before the data arrives, and the list
						// is updated again when handler gets 4097 or 4098.
						getDateThread();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 这个方法自动在主UI线程中
						// 执行，用来通知adapter更新数据
						adapter.notifyDataSetChanged();
						// 下啦刷新完成执行这个方法
						orderlist.onRefreshFinish();
					}
				}.execute();
			}

			@Override
			public void onLoadMoring() {
				// 加载更多
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// 这里用来加载耗时操作
						SystemClock.sleep(2000);

						// Like getDateThread, getMore returns before its request ends, and the
						// appended rows appear when handler handles 4097.
						getMore();// 获取更多
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// 更新适配器
						adapter.notifyDataSetChanged();
						orderlist.onRefreshFinish();
					}
				}.execute();
			}
		});
		// 点击列表
		orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopAcountDetailActivity.this,
						OrderProcessDetailActivity.class);
				// The position is shifted by one, so row 1 maps to detailList index 0.
				intent.putExtra("orderNo", detailList.get(position-1).orderno);
				startActivity(intent);
			}
		});

		// 返回
		backBtn = (Button) findViewById(R.id.merchant_back_btn);

		acounttruebtn = (Button) findViewById(R.id.acounttruebtn);
		check_date_1 = (EditText) findViewById(R.id.deta_sdate);
		check_date_2 = (EditText) findViewById(R.id.deta_edate);
		// 初始化
		preference = getSharedPreferences("member", MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);

	}

	/**
	 * For the back key, finish is called and the event is still passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 把当前的actiy销毁
		}
		return super.onKeyDown(keyCode, event);
	}

	// 确认线程
	public void getAcountThread() {
		MainActivity.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					Boolean issucess = getAcountTrue();
					if (issucess) {
						Message msg = new Message();
						msg.what = 4102;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4103);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}

	// 确认对账
	public Boolean getAcountTrue() throws Exception {
		String url = "Handle/BalanceHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("key", key);
		rawParams.put("channel", channelid);
		rawParams.put("method", "sure");
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			return true;
		} else {
			return false;
		}
	}
}
