/*
 * Shows a store's goods grouped by class and keeps a small shopping cart. getClasstype and
 * getGoodsList post form data to the server handler and turn the JSON arrays they get back into
 * lists. Each request runs on its own background thread, which stores its result in a field and
 * posts a message code. The Handler then updates the adapters and the cart summary on the UI
 * thread. onResume loads the class list. Its handler branch fills the left list and then requests
 * goods for the class at tEaraPosition; pull-to-refresh, load-more and search reuse the same
 * threads. The cart items and their total are static and are updated by the adapter's click
 * callback, which also plays a flying-image animation onto the cart button.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.Noordeadapter;
import com.teltazo.android.entity.CuisineWithType;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;
import com.teltazo.android.view.TextAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotAcOrdeListrActivity extends Activity {

	/**
	 * Cart contents are static, so they outlive this activity instance. The handler's cart-refresh
	 * branch and the animation end read the size of this list to show the item count.
	 */
	public static List<Noordeadapter.CartItem> carList = new ArrayList<Noordeadapter.CartItem>();
	/**
	 * These static views are reassigned by initViews on every onCreate, so they always point at
	 * the newest instance's layout.
	 */
	public static FrameLayout shop_car1;
	public static Button shop_car;
	public static TextView shop_price, shop_car_num;
	private  ListView listView;
	private  RefreshListView goodsgrid;
	private  EditText goodsNameText;
	private  ImageButton searchButton;
	/**
	 * Sent to the server as pageindex. getgoodThread resets it to 1 and getMore advances it.
	 */
	private int pageIndex = 1;
	private String channelid;
	/**
	 * Read from the preferences key "Storied" and sent as the storeid parameter.
	 */
	private String Storied;
	private SharedPreferences preference;
	private long exitTime;
	/**
	 * Keeps the cart total as decimal text so that BigDecimal add and subtract avoid float
	 * rounding. For example, "0.0" plus "12.5" gives "12.5".
	 */
	public static String food_price = "0.0";
	private TextAdapter earaListViewAdapter;
	/**
	 * Index into groups of the selected class. It is kept across reloads, so a refreshed class
	 * list selects the same row again.
	 */
	private int tEaraPosition = 0;
	/**
	 * Each entry has the form "name,id", built by getClasstype. The part after the comma is used
	 * as classid.
	 */
	private List<String> groups = new ArrayList<String>();
	private List<CuisineWithType> goodsList = new ArrayList<CuisineWithType>();
	/**
	 * Holds the page fetched by getMore until the handler appends it to goodsList.
	 */
	private List<CuisineWithType> moreList = new ArrayList<CuisineWithType>();
	/**
	 * Overlay layer that is recreated and attached to the window each time an item is added to the
	 * cart.
	 */
	private FrameLayout animation_viewGroup;
	private int AnimationDuration = 400;
	private String classid;
	private boolean isClean = false;
	private Noordeadapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// The handler closes the progress dialog on every message but the cart refresh queued
		// just below, so it stays until the class list arrives.
		MainActivity.startProgressDialog(NotAcOrdeListrActivity.this);
		getDateThread();
		handler.sendEmptyMessage(8194);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages posted
	 * from the worker threads are handled on the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 8194) {
				MainActivity.stopProgressDialog();
			}
			switch (msg.what) {
				// Posted by getMore when the next page is empty. The current list is redrawn
				// unchanged and a "no more data" toast is shown.
				case 4101:
					adapter.setList(goodsList);
					adapter.notifyDataSetChanged();
					Toast.makeText(NotAcOrdeListrActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
					break;
				// Posted by getgoodThread when the class has no matching goods. At that point
				// goodsList holds the empty result, so the list is cleared.
				case 4098:
					adapter.setList(goodsList);
					adapter.notifyDataSetChanged();
					Toast.makeText(NotAcOrdeListrActivity.this, "没有符合条件的数据!", Toast.LENGTH_SHORT).show();
					break;
				// Posted when a request throws, or when the class list comes back empty.
				case 4099:
					Toast.makeText(NotAcOrdeListrActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
					break;
				// Rebuilds the class list adapter, highlights tEaraPosition and immediately
				// requests that class's goods. Clicking another class repeats the same steps for
				// the new position.
				case 4097:
					earaListViewAdapter = new TextAdapter(NotAcOrdeListrActivity.this, groups, R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
					earaListViewAdapter.setTextSize(15);
					earaListViewAdapter.setSelectedPosition(tEaraPosition);
					listView.setAdapter(earaListViewAdapter);
					// For example, the entry "Drinks,12" splits into ["Drinks", "12"], which gives
					// classid "12".
					String nameAndId[] = groups.get(tEaraPosition).split(",");
					classid = nameAndId[1];
					getgoodThread();
					earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							MainActivity.startProgressDialog(NotAcOrdeListrActivity.this);
							tEaraPosition = position;
							String nameAndId[] = groups.get(position).split(",");
							classid = nameAndId[1];
							MainActivity.startProgressDialog(NotAcOrdeListrActivity.this);
							getgoodThread();
						}

					});
					break;
				//根据类型获取数据
				case 8193:
					// Code 8193 is used both for a first page and for a later page. Page 1
					// replaces the grid's adapter contents. A later page appends moreList to the
					// existing goodsList.
					if (pageIndex == 1) {
						adapter.setList(goodsList);
						goodsgrid.setAdapter(adapter);
					} else {
						goodsList.addAll(moreList);
						adapter.setList(goodsList);
						adapter.notifyDataSetChanged();
					}
					break;
				case 8194:
					// Refreshes the cart summary from carList and food_price. An empty cart resets
					// the total to "0.0" and shows the plain cart button instead of the counter
					// layout.
					if (carList.size() == 0) {
						food_price = "0.0";
						shop_car_num.setText("");
						shop_price.setText("￥" + food_price);
						shop_car1.setVisibility(View.GONE);
						shop_car.setVisibility(View.VISIBLE);
					} else {
						shop_car_num.setText(String.valueOf(carList.size()));
						shop_price.setText("￥" + food_price);
						shop_car1.setVisibility(View.VISIBLE);
						shop_car.setVisibility(View.GONE);
					}
					break;
                // Posted after every add to the cart. It clears the animation overlay through
                // onLowMemory.
                case NEED_CLEAR_MEM:
                    NotAcOrdeListrActivity.this.onLowMemory();
                    break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fill_order);
		initViews();
		adapter = new Noordeadapter(this);
		// A null drawable together with a null location means the item is being removed. Any other
		// call adds the item with the flying animation.
		adapter.SetOnSetHolderClickListener(new Noordeadapter.HolderClickListener() {
			@Override
			public void onHolderClick(Drawable drawable, int[] start_location, Noordeadapter.CartItem item) {
				if (drawable == null && start_location == null) {
					if (carList.size() > 0) {
						carList.remove(item);
						adapter.notifyDataSetChanged();
					}
					if (carList.size() == 0) {
						food_price = "0.0";
						shop_car.setVisibility(View.VISIBLE);
						shop_car1.setVisibility(View.GONE);
						shop_car.setEnabled(false);
						shop_car.setFocusable(false);
						shop_car.setText("");
						shop_car.setBackgroundResource(R.drawable.shop_car);
					} else {
						shop_car.setVisibility(View.GONE);
						shop_car1.setVisibility(View.VISIBLE);
						shop_car_num.setText(String.valueOf(carList.size()));
					}
					// The price text starts with a currency sign, which substring(1) drops. For
					// example, "￥12.5" becomes "12.5", and a total of "20.0" drops to "7.5". The
					// total is only reduced while it is above zero.
					if ((new BigDecimal(food_price)).floatValue() > 0) {
						food_price = (new BigDecimal(food_price).subtract(new BigDecimal(item.foodprice.getText().toString().substring(1)))).toString();
					}
					shop_price.setText("￥" + food_price);
				} else {
					// A new overlay is made before the animation, because setAnim adds its image
					// view to animation_viewGroup.
					animation_viewGroup = createAnimLayout();
					carList.add(item);
					adapter.notifyDataSetChanged();
					NotAcOrdeListrActivity.this.doAnim(drawable, start_location);
					// Adds the item's price to the running total using the same currency-sign
					// stripping as removal.
					food_price = new BigDecimal(food_price).add(new BigDecimal(item.foodprice.getText().toString().substring(1))).toString();
					shop_price.setText("￥" + food_price);
                    NotAcOrdeListrActivity.this.handler.sendEmptyMessage(NotAcOrdeListrActivity.NEED_CLEAR_MEM);
				}
			}
		});
		// Search reloads the class list. Its handler branch then reloads goods, and getGoodsList
		// sends the search box text as goodname.
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDateThread();
			}
		});
	}

	/**
	 * Runs getClasstype off the UI thread. groups is replaced before the message is sent, so the
	 * handler reads the new list.
	 */
	public void getDateThread() {
		new Thread(new Runnable() {
			@Override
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
	 * Fetches the first page for the current classid into goodsList. A non-empty page posts 8193
	 * and an empty one posts 4098.
	 */
	public void getgoodThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The page is reset before the request because getGoodsList reads pageIndex; a new
				// class or search always starts at page 1.
				pageIndex = 1;
				try {
					goodsList = getGoodsList();
					if (goodsList != null && goodsList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = goodsList.size();
						msg.what = 8193;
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
	 * Fetches the next page into moreList. The handler appends it to goodsList only when it is
	 * non-empty.
	 */
	public void getMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request so getGoodsList asks for the next page. A failed
				// page is taken back so the next load-more asks for it again; an empty one is not.
				pageIndex++;
				try {
                    moreList = getGoodsList();
                    if (moreList != null && moreList.size() > 0) {
                        Message msg = new Message();
                        msg.arg1 = moreList.size();
                        msg.what = 8193;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(4101);
                    }
                } catch (Exception e) {
                    pageIndex--;
                    handler.sendEmptyMessage(4099);
                }
			}
		}).start();
	}

	//根据分类查商品列表方法
	public List<CuisineWithType> getGoodsList() throws Exception {
		// Returns an empty list when the status is not SUCCESS or the data array is empty. JSON
		// and network exceptions propagate to the calling thread, which posts 4099.
		List<CuisineWithType> list = new ArrayList<CuisineWithType>();
		// 编辑URL字符串
		String url = "Handle/StoreGoodHandler.ashx";// 访问路径
		// 编辑请求数据
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", this.channelid);// 键值 "参数名","参数值"
		rawParams.put("storeid", this.Storied);// 键值 "参数名","参数值"
		rawParams.put("method", "classgood");
		rawParams.put("classid", classid);
		// The page number travels as text, for example "2" for the second page.
		rawParams.put("pageindex", new StringBuilder(String.valueOf(this.pageIndex)).toString());
		// A trimmed goods-name filter taken from the search box.
		rawParams.put("goodname", goodsNameText.getText().toString().trim());
		// 组合填充json数据
		JsonDTO json = HttpUtil.postRequest(url, rawParams);

		// 将返回的json数组转换为商品列表
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			// The data field is cast to a JSONArray. Each element becomes one CuisineWithType.
			JSONArray currOrderJAry = (JSONArray) json.getData();
			if (currOrderJAry != null && currOrderJAry.length() > 0) {
				for (int i = 0; i < currOrderJAry.length(); i++) {
					JSONObject jo = currOrderJAry.getJSONObject(i);
					CuisineWithType order = new CuisineWithType(jo);
					list.add(order);
				}
				return list;
			}
		}

		return list;
	}

	//获取商品分类方法
	public List<String> getClasstype() throws Exception {
		// Builds "classname,classid" strings in the order the server returns them. An unsuccessful
		// status gives an empty list, which getDateThread reports as 4099.
		List<String> grouList = new ArrayList<String>();
		// 编辑URL字符串
		String url = "Handle/StoreGoodHandler.ashx";
		// 编辑请求数据
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", this.channelid);// 键值 "参数名","参数值"
		rawParams.put("storeid", this.Storied);// 键值 "参数名","参数值"
		rawParams.put("method", "classlist");
		// 组合填充json数据
		JsonDTO json = HttpUtil.postRequest(url, rawParams);

		if (json.getStatus().equalsIgnoreCase("SUCCESS")) {
			JSONArray goodClass = (JSONArray) json.getData();
			if (goodClass != null && goodClass.length() > 0) {
				for (int i = 0; i < goodClass.length(); i++) {
					JSONObject objWithList = goodClass.getJSONObject(i);
					// Both fields are cast to String, so a non-string value here throws and ends
					// up as 4099.
					String typeString = (String) objWithList.get("classname");
					String classid = (String) objWithList.get("classid");
					typeString = typeString + "," + classid;
					grouList.add(typeString);

				}
				return grouList;
			}
		}
		return grouList;
	}

	//回调结果填入输入框
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 18 with RESULT_OK is handled. A non-empty SG_CODE extra is placed in
		// the search box, but no search is started.
		if (requestCode == 18 && resultCode == RESULT_OK) {
			if (data != null) {
				String code = data.getStringExtra("SG_CODE");
				if (!code.equals("")) {
					goodsNameText.setText(code);
				}
			}
		}

	}

	//初始化页面组件
	private void initViews() {

		shop_car1 = (FrameLayout) findViewById(R.id.shop_car1);
		shop_car_num = (TextView) findViewById(R.id.shop_num);

		listView = (ListView) findViewById(R.id.listView);

		goodsgrid = (RefreshListView) findViewById(R.id.grid_base);
		// Pull-to-refresh sleeps two seconds in the background and then starts the class-list
		// thread. onPostExecute ends the refresh indicator once that thread has started, and the
		// data arrives later through the handler.
		goodsgrid.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						//数据刷新
						getDateThread();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						// 更新完数据后，注意调用RefreshListView下面的onRefreshFinish方法
						goodsgrid.onRefreshFinish();
					}

				}.execute();
			}

			@Override
			public void onLoadMoring() {

				// Load-more works the same way but starts getMore. New rows appear when the
				// handler receives 8193.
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
						// 更新完数据后，注意调用RefreshListView下面的onRefreshFinish方法
						goodsgrid.onRefreshFinish();
					}

				}.execute();

			}
		});
		goodsNameText = (EditText) findViewById(R.id.input_mobile2);// 商品名称输入框

		searchButton = (ImageButton) findViewById(R.id.search2);// 查询按钮

		// Channel and store ids come from the private "member" preferences. They are null if those
		// keys were never stored.
		preference = getSharedPreferences("member", Context.MODE_PRIVATE);// 用户信息配置文件
		// 获取工号相关信息
		channelid = preference.getString("channelid", null);// 渠道
		Storied = preference.getString("Storied", null);
		shop_price = (TextView) findViewById(R.id.shop_price);
		shop_car = (Button) findViewById(R.id.shop_car);

		// Tapping the counter layout opens the order detail screen.
		shop_car1.setOnClickListener(new View.OnClickListener() {// 购物车下单

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotAcOrdeListrActivity.this, NotAcOrderDetailActivity.class);
                NotAcOrdeListrActivity.this.startActivity(intent);

            }
        });

	}

	//设置列表默认选中项
	public void setDefaultSelect() {
		// Scrolls the class list to the remembered position.
		listView.setSelection(tEaraPosition);
	}

	//动画效果
	/**
	 * ANIMATION
	 */
	private void doAnim(Drawable drawable, int[] start_location) {
		// isClean is true only during onLowMemory's cleanup. Outside that window the animation
		// starts directly.
		if (!isClean) {
			setAnim(drawable, start_location);
		} else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(drawable, start_location);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isClean = true;
			}
		}
	}

	// 创建动画层
	private FrameLayout createAnimLayout() {
		// A full-size transparent layer on the window's decor view, so the flying image can move
		// above every other view.
		FrameLayout animLayout = new FrameLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup vg, final View view,
									 int[] location) {
		// The start location is in window coordinates and is used directly as margins inside the
		// overlay.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		// The image is 60dp square. See dip2px for the pixel size.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(this, 60), dip2px(this, 60));
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 60dp gives 60 * 2 +
	 * 0.5 = 120.5, which truncates to 120.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	//设置动画详情
	private void setAnim(Drawable drawable, int[] start_location) {
		// Shrinks the image from full size to nothing around a point 10% in from its top-left
		// corner.
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);
		ImageView iview = new ImageView(this);
		iview.setImageDrawable(drawable);
		final View view = addViewToAnimLayout(animation_viewGroup, iview,
				start_location);
		view.setAlpha(0.6f);
		int[] end_location = new int[2];// 存放动画的终止位置的X，Y坐标
		shop_car.getLocationInWindow(end_location);// 计算位移
		// The offset runs from the start point to the cart button. For example, a start of (100,
		// 800) and a cart at (40, 1200) give endX -60 (moved to -50 by the +10) and endY 400.
		int endX = 0 - start_location[0] + end_location[0];
		int endY = end_location[1] - start_location[1];
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0,
				endX + 10, 0, endY);
		RotateAnimation mRotateAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(AnimationDuration);
		mTranslateAnimation.setDuration(AnimationDuration);
		// The shared interpolator runs the rotation, shrink and move together over
		// AnimationDuration. fillAfter keeps the image at its end state until the overlay is
		// cleared.
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mRotateAnimation);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the flight lands, the plain cart button is swapped for the counter layout,
				// which bounces with R.anim.shopcar, and the count is updated.
				shop_car.setVisibility(View.GONE);
				shop_car1.setVisibility(View.VISIBLE);
				shop_car1.startAnimation(AnimationUtils.loadAnimation(NotAcOrdeListrActivity.this, R.anim.shopcar));
				shop_car_num.setText(String.valueOf(carList.size()));
			}
		});
		view.startAnimation(mAnimationSet);
	}

	//清理动画层
    private static final int NEED_CLEAR_MEM = 8192;
	@Override
	public void onLowMemory() {
		isClean = true;
		try {
			if (animation_viewGroup != null) {
				animation_viewGroup.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;
	}

	//返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitTime starts at 0, so the first Back press is always at least two seconds after it
		// and only shows the hint.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A first Back press only shows a hint; a second press within two seconds finishes.
			// Back is consumed here; other keys go to the system.
			if ((System.currentTimeMillis() - exitTime) >= 2000) {
				Toast.makeText(NotAcOrdeListrActivity.this, "再按一次退出商户后台系统",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
