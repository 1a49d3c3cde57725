/*
 * Shows a store's activities in two swipeable tabs and loads their names from the store handler on
 * background threads. Channel and store ids come from the "member" preferences. Swipes fire
 * onPageSelected, which sets index and reloads the tab; button clicks move the pager and reach the
 * same listener when the page changes. Pull-to-refresh and load-more on the first tab reload it or
 * fetch further pages. Worker threads fill activitylist or moreactivitylist and adjust pageIndex,
 * then post a code to handler, which applies the data to the one adapter on the main thread and
 * can bind it to either tab's list.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.ActivityAdapter;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 正在派发活动
 * **/
public class ShopNewActivity extends Activity implements View.OnClickListener {
	private ViewPager pager = null;
	private Button activity1_btn, activity2_btn, activity_back_btn;
	private ImageView bottom_line2, bottom_line1;
	// Tab页面列表
	private ArrayList<View> viewContainter = new ArrayList<View>();
	/**
	 * Pull-to-refresh list for tab 0; tab 1's plain list gets no refresh or paging.
	 */
	private RefreshListView activity1_list;
	private ListView activity2_list;
	/**
	 * Current rows for the active tab; each fresh load replaces it and each load-more page is
	 * appended to it.
	 */
	private List<String> activitylist = new ArrayList<String>();
	/**
	 * Holds only the last page fetched by getMore until handler appends it to activitylist.
	 */
	private List<String> moreactivitylist = new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题  
		setContentView(R.layout.shopnewactivity);
		intview();
		// Assigned after intview has already started the first fetch; this works because handler
		// runs its messages on the main thread only after onCreate returns.
		adapter = new ActivityAdapter(this);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Position 0 sends "active" requests and position 1 sends "enactive"; each selection
			// resets paging and reloads from page 1.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					index = "0";
					bottom_line2.setVisibility(View.GONE);
					bottom_line1.setVisibility(View.VISIBLE);
					getactivityThread(index);
					break;
				case 1:
					index = "1";
					bottom_line1.setVisibility(View.GONE);
					bottom_line2.setVisibility(View.VISIBLE);
					getactivityThread(index);
					break;

				default:
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
	private String channelid, Storied;
	private SharedPreferences preference;
	private void intview() {
		// A missing key leaves the id null, and the null is still put into the request parameters.
		preference = getSharedPreferences("member", android.content.Context.MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		bottom_line2 = (ImageView) findViewById(R.id.bottom_line2);
		bottom_line1 = (ImageView) findViewById(R.id.bottom_line1);
		pager = (ViewPager) findViewById(R.id.viewpage);
		activity2_btn = (Button) findViewById(R.id.activity2_btn);
		activity2_btn.setOnClickListener(this);
		activity1_btn = (Button) findViewById(R.id.activity1_btn);
		activity1_btn.setOnClickListener(this);
		activity_back_btn = (Button) findViewById(R.id.activity_back_btn);
		activity_back_btn.setOnClickListener(this);
		// Both tab pages are inflated once here and reused for the whole life of the pager.
		View view1 = LayoutInflater.from(this).inflate(R.layout.activityview1, null);
		activity1_list = (RefreshListView) view1.findViewById(R.id.activity1_list);
		View view2 = LayoutInflater.from(this).inflate(R.layout.activityview2, null);
		activity2_list = (ListView) view2.findViewById(R.id.activity2_list);
		viewContainter.add(view1);
		viewContainter.add(view2);
		pager.setAdapter(new TabPagerAdapter());
		pager.setCurrentItem(0);
		// index still holds its initial "0", so the first load fills tab 0 before any swipe.
		getactivityThread(index);
		activity1_list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// getactivityThread only starts a worker and returns, so onPostExecute can run
				// before the reload finishes; the reloaded rows reach the adapter through handler.
				new AsyncTask<Void, Void, Void>() {
 
					@Override
					protected Void doInBackground(Void... params) {
						// The sleep runs on the AsyncTask thread and delays onRefreshFinish by at
						// least two seconds.
						SystemClock.sleep(2000);		
						getactivityThread(index);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 此方法在主线程执行，任务执行完毕后更新ListView界面
						adapter.notifyDataSetChanged();// 数据适配器更新
						activity1_list.onRefreshFinish();
					}
				}.execute(new Void[] {});
			}

			public void onLoadMoring() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						getMore(index);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// 此方法在主线程执行，任务执行完毕后更新ListView界面
						adapter.notifyDataSetChanged();// 数据适配器更新
						activity1_list.onRefreshFinish();
					}

				}.execute(new Void[] {});
			}
		});
	}
	private int pageIndex = 1;

	/**
	 * Reloads page 1 for the given tab on a new thread and posts 0x1002 for tab 0, 0x1003 for tab
	 * 1, 0x1004 for an empty or non-SUCCESS reply, or 0x1005 for any exception.
	 */
	public void getactivityThread(final String index) {
		new Thread(new Runnable() {
			public void run() {
				// Reset before the request so getactivityList sends pageindex 1 and handler takes
				// its bind branch.
				pageIndex = 1;
				try {
					activitylist = getactivityList(index);
					if (null != activitylist && activitylist.size() > 0) {
						Message msg = new Message();
						msg.arg1 = activitylist.size();
						if (index.equals("0")) {
							msg.what = 0x1002;
						} else {
							msg.what = 0x1003;
						}
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0x1004);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1005);
				}
			}
		}).start();
	}

	/**
	 * Fetches the next page on a new thread; an empty result posts 0x1006 rather than 0x1004, and
	 * activitylist is left for handler to extend.
	 */
	public void getMore(final String index) {
		new Thread(new Runnable() {
			public void run() {
				// Example: after a fresh load pageIndex is 1, so this asks for page 2, and handler
				// appends that page because pageIndex is no longer 1.
				pageIndex++;
				try {
					moreactivitylist = getactivityList(index);
					if (null != moreactivitylist && moreactivitylist.size() > 0) {
						Message msg = new Message();
						msg.arg1 = moreactivitylist.size();
						if (index.equals("0")) {
							msg.what = 0x1002;
						} else {
							msg.what = 0x1003;
						}
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0x1006);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1005);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread as a field, so every case below runs there and may touch views,
	 * while workers only post codes and leave their data in fields.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x1002:
				// pageIndex 1 means a fresh load, so the adapter is bound to the tab 0 list;
				// otherwise the fetched page is appended to the current rows.
				if (pageIndex == 1) {
					adapter.setList(activitylist);
					activity1_list.setAdapter(adapter);
				} else {
					activitylist.addAll(moreactivitylist);
					adapter.setList(activitylist);
					adapter.notifyDataSetChanged();
				}
				break;
			// Tab 1 is not paged, so its result always replaces the rows and binds the adapter to
			// activity2_list.
			case 0x1003:
				adapter.setList(activitylist);
				activity2_list.setAdapter(adapter);
				break;
			case 0x1004:
				// activitylist is the empty list from the last load, so this clears the rows shown
				// before.
				adapter.setList(activitylist);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopNewActivity.this, "没有符合条件的数据!", Toast.LENGTH_SHORT).show();
				break;
			case 0x1005:
				Toast.makeText(ShopNewActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case 0x1006:
				// getMore left activitylist unchanged, so the loaded rows stay and only the toast
				// shows that paging has ended.
				adapter.setList(activitylist);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShopNewActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Posts to the store handler and returns each record's actname; a non-SUCCESS status gives an
	 * empty list, while a failing request or bad element throws, which callers turn into 0x1005.
	 */
	public List<String> getactivityList(String index) throws Exception {
		List<String> activitylist = new ArrayList<String>();
		String url = "Handle/StoreHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		if (index.equals("0")) {
			rawParams.put("method", "active");
			// Only tab 0 is paged, and pageIndex is read here on the worker thread, so callers set
			// it before calling.
			rawParams.put("pageindex", pageIndex + "");

		} else {
			rawParams.put("method", "enactive");
		}

		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		String status = json.getStatus();
		if (!"SUCCESS".equalsIgnoreCase(status)) {
			return activitylist;
		}
		JSONArray data = (JSONArray) json.getData();
		if (null != data && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jb = data.getJSONObject(i);
				// optString yields an empty string when actname is absent, so such a record still
				// adds a row.
				String activityName = jb.optString("actname");
				activitylist.add(activityName);
			}
		}

		return activitylist;
	}

	/**
	 * These cases only move the pager and the underline; the reload for the new tab comes from
	 * onPageSelected.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back_btn:
			finish();
			break;
		case R.id.activity1_btn:
			pager.setCurrentItem(0);
			index = "0";
			bottom_line1.setVisibility(View.VISIBLE);
			bottom_line2.setVisibility(View.GONE);
			break;
		case R.id.activity2_btn:
			pager.setCurrentItem(1);
			index = "1";
			bottom_line1.setVisibility(View.GONE);
			bottom_line2.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	private String index = "0";
	private ActivityAdapter adapter;

	/**
	 * Serves the two prebuilt tab views; each view is its own key, which is why isViewFromObject
	 * compares identity.
	 */
	class TabPagerAdapter extends PagerAdapter {

		public int getCount() {
			return viewContainter.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewContainter.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewContainter.get(position), 0);
			return viewContainter.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved; intview rebuilds the tab views when
			// the activity is created.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

}
