/*
 * Lists a store's goods awaiting audit and opens UploadActivity for the tapped item. Each onResume
 * posts 0x1000 to handler, which starts a progress dialog and runs getDateThread. That worker
 * calls getGoodsList on a background thread and posts a result code back. On the main thread,
 * handler binds or updates the adapter from goodsList and moreList, or shows a toast for empty
 * results and errors. initViews reads the ids that requests need, and it runs in onCreate, before
 * any fetch.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.ShenhAdpter;
import com.teltazo.android.entity.CuisineWithType;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopShenHActivity extends Activity {
	private Button acount_back_btn;
	private ListView listView;
	private int pageIndex = 1;
	private ShenhAdpter adapter;
	/**
	 * Holds the last batch from getMore until handler appends it to goodsList.
	 */
	private List<CuisineWithType> moreList = new ArrayList<CuisineWithType>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题  
		setContentView(R.layout.shopshenh);
		initViews();
		// The adapter exists before the first fetch, since fetching starts only in onResume, which
		// follows onCreate.
		adapter = new ShenhAdpter(this);
	
	}

	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including the return from UploadActivity, replacing
		// any appended rows.
		handler.sendEmptyMessage(0x1000);
	}

	
	/**
	 * Posts 0x1001 when rows come back, 0x1002 when the list is empty or the status is not
	 * SUCCESS, and 0x1003 on any exception, which leaves goodsList unchanged.
	 */
	public void getDateThread() {
		new Thread(new Runnable() {
			public void run() {
				pageIndex = 1;
				try {
					goodsList = getGoodsList();
					if (null != goodsList && goodsList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = goodsList.size();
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
	 * pageIndex is advanced before the request, but getGoodsList sends no page parameter, so each
	 * call fetches the same full list.
	 */
	public void getMore() {
		new Thread(new Runnable() {
			public void run() {
				pageIndex++;
				try {
					moreList = getGoodsList();
					if (null != moreList && moreList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = moreList.size();
						msg.what = 0x1001;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0x1005);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1003);
				}
			}
		}).start();
	}

	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, so the dialog started under 0x1000 is followed by this stop
			// call when the fetch posts its result.
			MainActivity.stopProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x1000:
				MainActivity.startProgressDialog(ShopShenHActivity.this);
				getDateThread();
				break;
			// Page 1 replaces goodsList and binds the adapter; later pages append moreList to it.
			case 0x1001:
				if (pageIndex == 1) {
					adapter.setList(goodsList);
					listView.setAdapter(adapter);

				} else {
					goodsList.addAll(moreList);
					adapter.setList(goodsList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 0x1002:
				// goodsList is the empty list just returned, so this clears the rows shown before.
				adapter.setList(goodsList);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopShenHActivity.this, "没有符合条件的数据!", Toast.LENGTH_SHORT).show();
				break;
			case 0x1003:
				Toast.makeText(ShopShenHActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case 0x1004:
				adapter.setList(goodsList);
				adapter.notifyDataSetChanged();
				break;
			case 0x1005:
				// moreList came back empty, so nothing is appended and the current rows stay.
				adapter.setList(goodsList);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopShenHActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};


	/**
	 * Stays null until a fetch returns without throwing.
	 */
	private List<CuisineWithType> goodsList;
 
	/**
	 * Builds a CuisineWithType from each JSON object in the reply's data array; a non-SUCCESS
	 * status gives an empty list, and a failing request or bad element throws to the caller, which
	 * posts 0x1003.
	 */
	public List<CuisineWithType> getGoodsList() throws Exception {
		List<CuisineWithType> cuisinetypelist = new ArrayList<CuisineWithType>();
		 String url = "Handle/StoreGoodHandler.ashx";
		 Map<String, String> rawParams = new HashMap<String, String>();
		 rawParams.put("channel", channelid);
		 rawParams.put("storeid", Storied);
		 rawParams.put("method", "goodaudit");
		 JsonDTO json = HttpUtil.postRequest(url, rawParams);
		 String status = json.getStatus();
		 if (!"SUCCESS".equalsIgnoreCase(status)) {
			 return cuisinetypelist;
		 } 
		 JSONArray data = (JSONArray) json.getData();
		 if (null != data && data.length() > 0) {
			 for (int i = 0; i < data.length(); i++) {
				 JSONObject jb = data.getJSONObject(i);
				 CuisineWithType cuisinetype= new CuisineWithType(jb);
				 cuisinetypelist.add(cuisinetype);
			 }
		 }
		return cuisinetypelist;
	}

	private String channelid, Storied;
	private SharedPreferences preference;

	private void initViews() {
		listView = (ListView) findViewById(R.id.shopshenhlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads goodsList at click time, so positions must match the list the adapter was
				// last given.
				Intent intent = new Intent(ShopShenHActivity.this,
						UploadActivity.class);
				intent.putExtra("tmpid", goodsList.get(position).tmpid);
				intent.putExtra("goodsID", goodsList.get(position).ID);
				intent.putExtra("guigelist", goodsList.get(position).guigelist);
				// IsShow is passed as a string through concatenation.
				intent.putExtra("isshow", ""+goodsList.get(position).IsShow);
				startActivity(intent);
			}

		});
		// Ids are read once here; a missing key leaves null, which is still sent as a request
		// parameter.
		preference = getSharedPreferences("member",
				android.content.Context.MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		acount_back_btn = (Button) findViewById(R.id.acount_back_btn);
		acount_back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

}
