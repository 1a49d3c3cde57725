/*
 * Shows either a store notice or a paged list of unhandled reviews, chosen by the "whatview"
 * intent extra: "1" for the notice, anything else for the review layout. Fetches only start for
 * "1" or "2". Each fetch runs on a new thread and posts to the store endpoint with the channel and
 * store ids from the "member" preferences. It reports back through integer message codes to the
 * handler, which updates the views on the main thread. The worker threads write pageIndex,
 * reviewList and moreList, and the handler reads them. Pull-to-refresh reloads page 1, and
 * load-more fetches the next page and appends it.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.Pinlunadapter;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.PinInfo;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;
import com.teltazo.android.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopbraActivity extends Activity{
	private String channelid;
	private SharedPreferences preference;
	private String Storied;
	private TextView shop_title_text;
	private RefreshListView  shop_pin_list;
	private List<PinInfo> reviewList;
	private TextView shop_brc;
	private JSONObject noticeData;
	private Pinlunadapter adapter;
	/**
	 * One-based page number sent as "pageindex". getshoppinThread resets it to 1 and getMore
	 * increments it, so the handler uses it to choose between replacing the list and appending to
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Holds only the last page fetched by getMore, which the handler appends on a later page.
	 */
	private List<PinInfo> moreList = new ArrayList<PinInfo>();
	private ImageButton brc_back;
	private String whatview;
	/**
	 * Codes: 4096 reviews loaded, 4097 notice loaded, 4098 first page empty, 4099 request threw,
	 * 4100 later page empty, 4101 no notice. The no-argument Handler binds to the looper of the
	 * thread that builds the activity, so the cases below can touch views.
	 */
	final Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code, errors included, ends the progress dialog that intiview started.
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 4099:
				Toast.makeText(ShopbraActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			case 4097:
				noticeData = (JSONObject) msg.obj;
				intpage(noticeData);
				break;
			// On page 1 reviewList already holds the fresh page and the adapter is reattached. On
			// later pages the page fetched by getMore is appended to the accumulated list.
			case 4096:
				if(pageIndex == 1){
					adapter.setList(reviewList);
					shop_pin_list.setAdapter(adapter);
				}else{
					reviewList.addAll(moreList);
					adapter.setList(reviewList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4098:
				Toast.makeText(ShopbraActivity.this, "暂无未处理的评价", Toast.LENGTH_SHORT).show();
				break;
			case 4100:
				Toast.makeText(ShopbraActivity.this, "没有更多评价了", Toast.LENGTH_SHORT).show();
				break;
			case 4101:
				Toast.makeText(ShopbraActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_brco);
		intiview();
		adapter = new Pinlunadapter(this);
		// whatview is read in intiview, so it must already be set here, and a missing extra makes
		// equals throw. The adapter is created before either fetch so that the handler's 4096 case
		// can use it.
		if (whatview.equals("1")) {
			getDateThread();
		}else if(whatview.equals("2")){
			getshoppinThread();
		}
	}

	private void intiview() {
		MainActivity.startProgressDialog(this);
		whatview = getIntent().getStringExtra("whatview");
		brc_back = (ImageButton) findViewById(R.id.brc_back);
		brc_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shop_title_text = (TextView) findViewById(R.id.shop_title_text);
		shop_brc = (TextView) findViewById(R.id.shop_brc);
		shop_pin_list = (RefreshListView) findViewById(R.id.shop_pin_list);
		// channelid and Storied are null when the preferences lack them.
		preference = getSharedPreferences("member", MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		if (whatview.equals("1")) {
			shop_title_text.setText("商家公告");
			shop_brc.setVisibility(View.VISIBLE);
			shop_pin_list.setVisibility(View.GONE);
		}else{
			shop_title_text.setText("未处理评价");
			shop_brc.setVisibility(View.GONE);
			shop_pin_list.setVisibility(View.VISIBLE);
		}
		
		shop_pin_list.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						// The sleep runs off the main thread. getshoppinThread then starts its own
						// thread, so its result reaches the handler separately from this
						// onPostExecute.
						SystemClock.sleep(2000);
						getshoppinThread();
						return null;
					}
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						shop_pin_list.onRefreshFinish();
					};
					
				}.execute();
			}

			@Override
			public void onLoadMoring() {
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						getMore();
						return null;
					}
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
						shop_pin_list.onRefreshFinish();
					};
					
				}.execute();
			}
		});
	}
	private void intpage(JSONObject data) {
		shop_brc.setText(data.optString("notice"));
	}
	/**
	 * A null result from getshopbr maps to 4101, and any exception, including a failed cast, maps
	 * to 4099.
	 */
	public void getDateThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject data = getshopbr();
					if (data != null) {
						handler.sendMessage(handler.obtainMessage(
								4097, data));
					} else {
						handler.sendEmptyMessage(4101);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}
	/**
	 * Returns the data object only when the status equals "SUCCESS" ignoring case; otherwise it
	 * returns null.
	 */
	public JSONObject getshopbr() throws Exception{
		JSONObject data = null;
		JsonDTO dto = null;
		String url = "Handle/StoreHandler.ashx";
		Map<String, String> rawParams = new HashMap<String,String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "notice");
		dto = HttpUtil.postRequest(url, rawParams);
		if(dto.getStatus().equalsIgnoreCase("SUCCESS")){
			data = (JSONObject)dto.getData();
		}
		return data;
	}
	
	public void getshoppinThread() {
		new Thread(new Runnable() {
			public void run() {
				// Resetting before the fetch makes the handler treat the result as page 1 and
				// replace the list instead of appending.
				pageIndex = 1;
				try {
					reviewList = getShoppinList();
					if (reviewList != null && reviewList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = reviewList.size();
						msg.what = 4096;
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
				// Advanced before the request, and rolled back only when it fails. After an empty
				// page a later load-more asks for the page after it.
				pageIndex++;
				try {
					moreList = getShoppinList();
					if (moreList != null && moreList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = moreList.size();
						msg.what = 4096;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4100);
					}
				} catch (Exception e) {
					pageIndex--;
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}
	/**
	 * Never returns null. It gives an empty list on a non-SUCCESS status or an empty array. JSON
	 * or cast errors propagate to the caller's catch. For example, a page with three objects
	 * yields three PinInfo entries in array order.
	 */
	public List<PinInfo> getShoppinList() throws Exception{
		JsonDTO dto = null;
		PinInfo pinInfo  = null;
		JSONArray array = null;
		List<PinInfo> dataList = new ArrayList<PinInfo>();
		String uril = "Handle/StoreHandler.ashx";
		Map<String, String> rawParams = new HashMap<String,String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "reviews");
		rawParams.put("pageindex", pageIndex+"");
		dto = HttpUtil.postRequest(uril, rawParams);
		if("SUCCESS".equalsIgnoreCase(dto.getStatus())){
			array = (JSONArray)dto.getData();
			if(array != null && array.length() > 0){
				for(int i=0;i<array.length();i++){
					JSONObject obj = array.getJSONObject(i);
					pinInfo = new PinInfo(obj);
					dataList.add(pinInfo);
				}
				return dataList;
			}else{
				return dataList;
			}
		}else{
			return dataList;
		}
		
	}
}
