/*
 * Shows a store's goods in two panes: a left list of classes and a right, paged list of goods in
 * the selected class, filtered by the search box. Network calls run off the main thread and report
 * back to handler through message codes, and only the handler swaps or extends goodsList and
 * rebinds adapter. getDateThread loads the classes, the handler's 4097 case picks classid and
 * calls getgoodThread for page 1, and pull-up calls getMore for later pages. Both page loaders
 * share pageLoader and pageIndex, and the channel and store ids come from the "member" preferences
 * read in initViews.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.SendorderListAdapter;
import com.teltazo.android.entity.CuisineWithType;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;
import com.teltazo.android.view.TextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CuisinMangrListActivity extends Activity {

	/**
	 * Bound to goodsgrid only when the first page arrives; until then the right list has no
	 * adapter.
	 */
	private SendorderListAdapter adapter;

	private ListView listView; // 左边父级列表
	private RefreshListView goodsgrid; // 右边子级的列表控件
	/**
	 * Sent as "pageindex"; getgoodThread sets it to 1, getMore raises it, and both touch it only
	 * on the pageLoader thread.
	 */
	private int pageIndex = 1; // 第一页
	private TextAdapter earaListViewAdapter;
	/**
	 * Index into groups, kept across reloads so that a refresh selects the same class again.
	 */
	private int tEaraPosition = 0; // 父级选中位置
	/**
	 * Each entry is "classname,classid" as built by getClasstype, and getDateThread's thread
	 * replaces the whole list.
	 */
	private List<String> groups = new ArrayList<String>(); // 父级列表内容
	/**
	 * Row p of the right list shows goodsList at p - 1, as the item click handler reads it.
	 */
	private List<CuisineWithType> goodsList = new ArrayList<CuisineWithType>(); // 第一次加载的子级
	private List<CuisineWithType> moreList = new ArrayList<CuisineWithType>(); // 更多的子级数据
	private SharedPreferences preference;
	private LinearLayout cusinadd_lay;

	private EditText mobileText3;
	private ImageButton search3, ewmbtn3;

	private String channelid;
	private String Storied;
	private String classid;
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long exitTime;
	// 第一页与更多页在这一个线程里依次取，页码不会被两边同时改
	private final ExecutorService pageLoader = Executors.newSingleThreadExecutor();



	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there; every
	 * code first closes the progress dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity.stopProgressDialog();
			switch (msg.what) {

			// 父级列表加载完毕
			case 4097:
				earaListViewAdapter = new TextAdapter(CuisinMangrListActivity.this, groups,
						R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
				earaListViewAdapter.setTextSize(15.0f); // 父级列表文字大小
				earaListViewAdapter.setSelectedPosition(tEaraPosition);
				listView.setAdapter(earaListViewAdapter);
				String[] nameAndId = groups.get(tEaraPosition).split(",");
				// For "Hot, Cold,12" the split gives three parts, and the last one, "12", becomes
				// classid.
				classid = nameAndId[nameAndId.length - 1]; // 名称里可能有逗号，id 在最后
				// Loading the classes always continues into page 1 of the selected class.
				getgoodThread(); // 获取选中分类
				earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						tEaraPosition = position;
						String[] nameAndId = groups.get(position).split(",");
						classid = nameAndId[nameAndId.length - 1];
						// The dialog is opened here because the handler closes it on whatever
						// reply comes back.
						MainActivity.startProgressDialog(CuisinMangrListActivity.this);
						getgoodThread();
					}
				});
				break;

			// 没有符合条件的数据
			case 4098:
				// getGoodsList never returns null, so obj here is an empty list and the right pane
				// is cleared.
				goodsList = (List<CuisineWithType>) msg.obj;
				adapter.setList(goodsList);
				adapter.notifyDataSetChanged();
				Toast.makeText(CuisinMangrListActivity.this, "没有符合条件的数据!", Toast.LENGTH_SHORT).show();
				break;

			// 网络异常
			case 4099:
				Toast.makeText(CuisinMangrListActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;

			// 没有更多数据了
			case 4101:
				// goodsList is unchanged; this only redraws it.
				adapter.setList(goodsList);
				adapter.notifyDataSetChanged();
				Toast.makeText(CuisinMangrListActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
				break;

			// 获取网络数据完毕
			// 取到的页随消息带来，列表只在主线程换或接
			case 8193:
				// arg2 is the page the loader fetched: page 1 replaces the list and binds adapter,
				// later pages are appended, e.g. 20 rows plus a page of 10 gives 30.
				if (msg.arg2 == 1) {
					goodsList = (List<CuisineWithType>) msg.obj;
					adapter.setList(goodsList);
					goodsgrid.setAdapter(adapter);
				} else {
					goodsList.addAll((List<CuisineWithType>) msg.obj);
					adapter.setList(goodsList);
					adapter.notifyDataSetChanged();
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_order);
		// Closed by the handler's first reply to the load that onResume starts.
		MainActivity.startProgressDialog(this);
		initViews();
		adapter = new SendorderListAdapter(this);
		
		goodsgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(CuisinMangrListActivity.this, UploadActivity.class);
				// Rows are offset by one from goodsList, so position 1 opens goodsList[0].
				intent.putExtra("goodsID", goodsList.get(position-1).ID);
				intent.putExtra("guigelist", goodsList.get(position-1).guigelist);
				intent.putExtra("isshow", ""+goodsList.get(position-1).IsShow);
				intent.putExtra("tmpid", "");
				startActivity(intent);
			}
		});
		search3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search reloads the classes too, and the page-1 load that follows sends the box's
				// text as goodname.
				getDateThread();
			}
		});
		ewmbtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent codeint = new Intent(CuisinMangrListActivity.this, CaptureActivity.class);
					// Request code 18 is the one onActivityResult checks for.
					startActivityForResult(codeint, 18);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on every return from another screen, so edits made in
		// UploadActivity show up.
		getDateThread();
	}

	/**
	 * 获取网络数据，加载父级数据，成功后加载选中分类的第一页子级列表
	 */
	public void getDateThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					groups = getClasstype();
					if (groups != null && groups.size() > 0) {
						Message msg = new Message();
						msg.arg1 = groups.size();
						msg.what = 4097;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4099);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4099);
				}

			}
		}).start();
	}

	/**
	 * 获取当前分类商品第一页数据
	 */
	public void getgoodThread() {
		// Queued behind any pending getMore, so page changes run one at a time and in order.
		pageLoader.execute(new Runnable() {
			public void run() {
				// Reset inside the task, so a load-more queued earlier cannot raise the page after
				// this reset.
				pageIndex = 1;
				try {
					List<CuisineWithType> list = getGoodsList();
					if (list != null && list.size() > 0) {
						Message msg = new Message();
						msg.arg1 = list.size();
						// Always 1 here, which picks the replace branch in the handler.
						msg.arg2 = pageIndex;
						msg.obj = list;
						msg.what = 8193;
						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler.obtainMessage(4098, list));
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4099);
				}
			}
		});
	}

	/**
	 * 获取右边更多数据
	 */
	public void getMore() {
		pageLoader.execute(new Runnable() {
			public void run() {
				// Raised before the fetch: after page 1, the first load-more asks for page 2.
				pageIndex++;
				try {
					moreList = getGoodsList();
					if (moreList != null && moreList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = moreList.size();
						msg.arg2 = pageIndex;
						msg.obj = moreList;
						msg.what = 8193;
						handler.sendMessage(msg);
					} else {
						// pageIndex stays raised here; only a thrown fetch rolls it back.
						handler.sendEmptyMessage(4101);
					}
				} catch (Exception e) {
					pageIndex--; // 没取到的页下次再取
					handler.sendEmptyMessage(4099);
				}
			}
		});
	}

	/**
	 * 获取父级的列表数据
	 */
	public List<String> getClasstype() throws Exception {
		String url = "Handle/StoreGoodHandler.ashx";
		List<String> grouList = new ArrayList<String>();
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "classlist");
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		// A non-SUCCESS status yields an empty list, which getDateThread reports as 4099.
		if (json.getStatus().equalsIgnoreCase("SUCCESS")) {
			JSONArray data = (JSONArray) json.getData();
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject objWithList = data.getJSONObject(i);
					// org.json's get throws on a missing key, and the cast fails on a non-string
					// value; either reaches getDateThread's catch.
					String typeString = (String) objWithList.get("classname");
					String classid = (String) objWithList.get("classid");
					// For example, classname "Drinks" and classid "7" give "Drinks,7".
					typeString = typeString + "," + classid;
					grouList.add(typeString);
				}
			}
		}
		return grouList;
	}

	/**
	 * Posts the current classid, pageIndex and search text, and returns an empty list, never null,
	 * when the status is not SUCCESS or data is empty.
	 */
	public List<CuisineWithType> getGoodsList() throws Exception {
		List<CuisineWithType> list = new ArrayList<CuisineWithType>();
		String url = "Handle/StoreGoodHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "goodlist");
		rawParams.put("classid", classid);
		rawParams.put("pageindex", pageIndex+"");
		// Trimmed, so a blank box sends an empty name.
		rawParams.put("goodname", mobileText3.getText().toString().trim());
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			JSONArray array = (JSONArray) json.getData();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					CuisineWithType order = new CuisineWithType(obj);
					list.add(order);
				}
			}
		}
		return list;
	}

	private void initViews() {
		cusinadd_lay = (LinearLayout) findViewById(R.id.cusinadd_lay);
		cusinadd_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(CuisinMangrListActivity.this, UploadActivity.class);
				intent.putExtra("goodsID", "");
				intent.putExtra("tmpid", "");
				startActivity(intent);
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		goodsgrid = (RefreshListView) findViewById(R.id.grid_base);
		mobileText3 = (EditText) findViewById(R.id.input_mobile3);
		search3 = (ImageButton) findViewById(R.id.search3);
		ewmbtn3 = (ImageButton) findViewById(R.id.ewmbtn3);
		preference = getSharedPreferences("member", MODE_PRIVATE);
		// Both are null until LoginActivity has stored them, and they are sent as they are.
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		/*
		 * 动作监听，下拉刷新、上拉加载更多
		 */
		goodsgrid.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// getDateThread only starts a thread and returns, so onPostExecute ends
						// the refresh before the new data arrives; the handler fills the list
						// later.
						SystemClock.sleep(2000);
						getDateThread();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						goodsgrid.onRefreshFinish();
					}

				}.execute();
			}

			@Override
			public void onLoadMoring() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						// getMore only queues the fetch, so here too the page appears through the
						// handler after the spinner stops.
						getMore();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
						goodsgrid.onRefreshFinish();
					}

				}.execute();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==18&&resultCode==RESULT_OK) { //判断是不是二维码扫描回来的 
			if (data!=null) {
				// onActivityResult runs before onResume, so the reload in onResume already
				// searches with the scanned code.
				String code = data.getStringExtra("SG_CODE"); //返回二维码内容
				// An empty code leaves the search box as it was.
				if (!code.equals("")) {
					mobileText3.setText(code);
				}
			}
		}
	}

	/*
	 * 设置左边父级列表默认选中滚动状态
	 */
	public void setDefaultSelect() {
		// Scrolls the left list to the remembered class.
		listView.setSelection(tEaraPosition);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// Two presses within 2000 ms finish the screen: a press 1500 ms after the toast exits,
			// while one 2500 ms after shows the toast again and restarts the window.
			if (System.currentTimeMillis() - exitTime >= 2000) {
				Toast.makeText(CuisinMangrListActivity.this, "再按一次退出商户后台系统", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true keeps the default back handling from also closing the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
