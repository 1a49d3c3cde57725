package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.CheckAcountAdapter;
import com.teltazo.android.entity.AcounInfo;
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
 * Lists statement periods for the store saved in the "member" preferences and opens the detail
 * screen for a tapped period. Paging state is pageIndex; the first page replaces periodList and
 * later pages are appended to it.
 */
public class ShopAcountActivity extends Activity {
	private Button acount_back_btn;
	private SharedPreferences preference;
	private String Storied;
	private String channelid;
	private int pageIndex = 1;
	private RefreshListView listView;
	private CheckAcountAdapter adapter;
	private List<AcounInfo> periodList; 
	private List<AcounInfo> moreList = new ArrayList<AcounInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.shopcheckacount);
		initViews();
		// 订单布局
		adapter = new CheckAcountAdapter(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopAcountActivity.this,ShopAcountDetailActivity.class);
				// position is shifted by one because the RefreshListView row at position 0 is not
				// an entry of periodList, so row 1 maps to periodList index 0.
				intent.putExtra("confirmsdate", periodList.get(position-1).confirmsdate);
				intent.putExtra("confirmedate", periodList.get(position-1).confirmedate);
				intent.putExtra("statuse", periodList.get(position-1).status);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on the thread that created the activity, so worker threads post result codes here
	 * instead of touching views. Every message first closes the progress dialog, including 4096,
	 * which then opens a new one.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 4096:
				MainActivity.startProgressDialog(ShopAcountActivity.this);
				getDateThread();
				break;
			case 4097:
				// pageIndex 1 means a fresh load: the adapter is set again so the list shows the
				// new periodList. Any other page appends moreList to the list already shown.
				if(pageIndex == 1){
					adapter.setList(periodList);
					listView.setAdapter(adapter);
				}else{
					periodList.addAll(moreList);
					adapter.setList(periodList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4098:
				adapter.setList(periodList);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopAcountActivity.this, "没有符合条件的数据!",
						Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				Toast.makeText(ShopAcountActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			case 4100:
				// 更新view
				adapter.setList(periodList);
				adapter.notifyDataSetChanged();
				break;
			case 4101:
				adapter.setList(periodList);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopAcountActivity.this, "没有更多数据了!",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onResume() {
		super.onResume();
		// Reloads page one each time the screen becomes visible, so returning from the detail
		// screen shows current statuses.
		handler.sendEmptyMessage(4096);
	}

	/**
	 * Loads page one on a background thread and reports 4097 with rows, 4098 when empty and 4099
	 * on any exception.
	 */
	public void getDateThread() {
		new Thread(new Runnable() {
			public void run() {
				// Reset before the request, because getPeriodList reads pageIndex to choose the
				// page.
				pageIndex = 1;// 重置页码
				try {
					periodList = getPeriodList();
					if (periodList != null && periodList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = periodList.size();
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
	
	/**
	 * Asks for the next page. pageIndex is incremented even when the result is empty, so a later
	 * load-more skips that page number; a failed request rolls it back.
	 */
	public void getMore() {
		new Thread(new Runnable() {
			public void run() {
				pageIndex++;// 页码加1
				try {
					moreList = getPeriodList();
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
	 * Posts the balance request for the current pageIndex. A status other than SUCCESS, or missing
	 * or empty data, yields an empty list rather than null, which callers report as "no data".
	 */
	public List<AcounInfo> getPeriodList() throws Exception {
		List<AcounInfo> list = new ArrayList<AcounInfo>();
		String url = "Handle/BalanceHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("pageindex", String.valueOf(pageIndex));
		rawParams.put("method", "balance");
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			JSONArray array = (JSONArray) json.getData();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					// 获得对账信息的集合
					AcounInfo acounInfo = new AcounInfo(obj);
					list.add(acounInfo);
				}
			} else {
				return list;
			}
		}else{
			return list;
		}
		return list;
	}

	/*
	 * 初始化控件的方法
	 */
	private void initViews() {
		// 下啦刷新
		listView = (RefreshListView) findViewById(R.id.shopcheckrlist);
		// Each gesture waits 2 seconds on an AsyncTask thread, then starts the loading thread.
		// onPostExecute therefore runs before the data arrives, and the handler redraws the list
		// when the load finishes.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 执行下啦刷新的操作
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// 这里用来加载耗时操作
						SystemClock.sleep(2000);
						getDateThread();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 这个方法自动在主UI线程中
						// 执行，用来通知adapter更新数据
						adapter.notifyDataSetChanged();
						// 下啦刷新完成执行这个方法
						listView.onRefreshFinish();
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

						getMore();// 获取更多
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// 更新适配器
						adapter.notifyDataSetChanged();
						listView.onRefreshFinish();
					}
				}.execute();
			}
		});

		// initViews runs before the listener can fire, so the ids below are set before any
		// request. If they were never saved, they are null and are sent as such.
		preference = getSharedPreferences("member", MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		acount_back_btn = (Button) findViewById(R.id.acount_back_btn);

		acount_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 把当前的actiy销毁
				finish();
			}
		});

	}
}
