/*
 * Runs the checkout screen for a cart whose contents live in static fields of
 * NotAcOrdeListrActivity and Noordeadapter. The user can change quantities there and then submit
 * the order to a server handler. intipage builds one row per distinct item, and each row's buttons
 * change that shared cart and its price string directly. The phone and address fields start
 * lookups on worker threads; each lookup stores its result in a field and posts a code to
 * myhandler, which rebuilds the dropdown on the main thread. The order button checks the fields
 * and builds the goods array, then getDateThread runs getOrdertrue off the main thread and reports
 * back as 4103, 4104 or 4105.
 */
package com.teltazo.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.adapter.Noordeadapter;
import com.teltazo.android.adapter.Noordeadapter.CartItem;
import com.teltazo.android.entity.Addrssinfo;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.UserInfo;
import com.teltazo.android.util.CommentUtil;
import com.teltazo.android.util.HttpUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotAcOrderDetailActivity extends Activity implements
		View.OnClickListener {
	private Button backBtn, deletshopcar,oderpay;
	private SharedPreferences preference;
	private LinearLayout loadLayout,ordelistlay;
	private ImageView loadImage;
	private ProgressDialog dialog;
	private EditText order_adrss1;
	private AutoCompleteTextView order_phone, order_name, order_adrss;
	private String resultStr;
	private TextView goods_price;
	/**
	 * Goods JSON built by the order button and read by getOrdertrue on the worker thread, so it
	 * must be filled before getDateThread starts.
	 */
	private JSONArray array;
	private String channelid, Storied, name, storelocation, odername,
			oderaddrs, oderphone;
	/**
	 * Set either from a picked phone suggestion or from an address suggestion whose key matches
	 * the typed address; if both stay null, submission is refused.
	 */
	private Double lat, lng;
	/**
	 * Distinct cart items in the order intipage first listed them; the goods array is built from
	 * this list only.
	 */
	private List<CartItem> lastoderlist = new ArrayList<CartItem>();
	/**
	 * Phone lookup results keyed by their dropdown label, so a picked label maps straight back to
	 * its UserInfo; each lookup replaces the whole map.
	 */
	private  HashMap<String, UserInfo> userlist;
	/**
	 * Address lookup results keyed by place name; a typed address takes coordinates only if it
	 * equals one of these keys.
	 */
	private HashMap<String, Addrssinfo> addressSuggestions;
	private List<String> keyadrsslist = new ArrayList<String>();
	private List<String> Userinfolist = new ArrayList<String>();
	@SuppressLint("HandlerLeak")
	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the main thread and rebuilds the address dropdown from the suggestion map
			// keys, which the worker thread has just replaced with a lookup's results.
			case 4096:
				// 获取地址详细信息
				keyadrsslist.clear();
				Set<String> keys = addressSuggestions.keySet();
				for (String key : keys) {
					keyadrsslist.add(key);
				}
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						NotAcOrderDetailActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						keyadrsslist);
				order_adrss.setAdapter(arrayAdapter);
				arrayAdapter.notifyDataSetChanged();
				break;
			// Rebuilds the phone dropdown from the labels in userlist, using the same strings the
			// item-click listener later looks up.
			case 4097:
				Userinfolist.clear();
				Set<String> keylist = userlist.keySet();
				for (String key : keylist) {
					Userinfolist.add(key);
				}
				ArrayAdapter<String> userAdapter = new ArrayAdapter<String>(
						NotAcOrderDetailActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						Userinfolist);
				order_phone.setAdapter(userAdapter);
				userAdapter.notifyDataSetChanged();
				break;
			// Fills the rows and shows the running total kept as a decimal string in the list
			// activity.
			case 4102:
				intipage();
				goods_price.setText("￥" + NotAcOrdeListrActivity.food_price);
				break;
			// The server answered with a status other than SUCCESS; resultStr holds its log text.
			case 4103:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(NotAcOrderDetailActivity.this, resultStr,
						Toast.LENGTH_SHORT).show();
				break;
			// 网络异常
			case 4104:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(NotAcOrderDetailActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			// 提交订单成功
			case 4105:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// Clears all shared cart state so the list screen no longer holds the ordered
				// items, then closes this screen.
				Noordeadapter.firstItemById.clear();
				listedItems.clear();
				Noordeadapter.checkhashMap.clear();
				NotAcOrdeListrActivity.carList.clear();
				Toast.makeText(NotAcOrderDetailActivity.this, resultStr,
						Toast.LENGTH_SHORT).show();
				NotAcOrderDetailActivity.this.finish();
				break;
			}
		}
	};

	
	/**
	 * Keyed by item.Id + item.type, so repeated carList entries for the same good and spec give
	 * one row; carList holding one item three times yields a single row showing its num.
	 */
	private HashMap<String, CartItem> listedItems = new HashMap<String, CartItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notacorder_detail);
		initViews();
	}

	private void initViews() {
		// Store and account identity saved under "member"; a missing key reads as null and is sent
		// to the server as is.
		preference = getSharedPreferences("member", Context.MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		name = preference.getString("name", null);
		storelocation = preference.getString("storelocation", null);
		AddressWatcher textWatcher = new AddressWatcher();
		ordelistlay = (LinearLayout) findViewById(R.id.orderlistlay2);
		order_phone = (AutoCompleteTextView) findViewById(R.id.order_phone);
		// Gaining focus starts a customer lookup with an empty mobile string, so suggestions are
		// ready before anything is typed.
		order_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getorderuserthread("");
				}
			}
		});
		order_name = (AutoCompleteTextView) findViewById(R.id.order_name);
		// 订餐详细地址
		order_adrss = (AutoCompleteTextView) findViewById(R.id.order_adrss);
		// 填写门牌号
		order_adrss1 = (EditText) findViewById(R.id.order_adrss1);
		// 为订餐地址栏添加监听
		order_adrss.addTextChangedListener(textWatcher);
		// Picking a suggestion fills every field and the coordinates from the stored UserInfo, so
		// no address lookup is needed afterwards.
		order_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UserInfo info = userlist.get(
						parent.getItemAtPosition(position).toString());
				order_phone.setText(info.mobile);
				order_name.setText(info.user);
				order_adrss.setText(info.addr1);
				order_adrss1.setText(info.addr2);
				lat = Double.valueOf(info.lat);
				lng = Double.valueOf(info.lng);
			}
		});
		backBtn = (Button) findViewById(R.id.back_btn2);
		backBtn.setOnClickListener(this);

		deletshopcar = (Button) findViewById(R.id.deletshopcar);
		deletshopcar.setOnClickListener(this);
		loadLayout = (LinearLayout) findViewById(R.id.process_loading);
		loadImage = (ImageView) loadLayout.findViewById(R.id.load_image);
		goods_price = (TextView) findViewById(R.id.goods_price);
		oderpay = (Button) findViewById(R.id.oderpay);
		// 订餐事件
		oderpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					odername = order_name.getText().toString().trim();
					oderaddrs = order_adrss.getText().toString().trim();
					oderphone = order_phone.getText().toString().trim();
					// Checks run in order phone, name, address, coordinates, items; the first
					// failure shows a toast and stops the submission.
					if (oderphone.length() == 0
							|| !isMobilePhoneNumber(oderphone)) {
						Toast.makeText(NotAcOrderDetailActivity.this, "请填写正确的订餐电话",
								Toast.LENGTH_LONG).show();
						return;
					}
					// 订餐人
					if (odername == null || odername.equals("")) {
						Toast.makeText(NotAcOrderDetailActivity.this, "请填写订餐用户",
								Toast.LENGTH_LONG).show();
						return;
					}
					// 订餐地址
					if (oderaddrs == null || oderaddrs.equals("")) {
						Toast.makeText(NotAcOrderDetailActivity.this, "请填写送餐地址",
								Toast.LENGTH_LONG).show();
						return;
					}
					// Without an exact key match the earlier lat and lng stay, for example those
					// set by a phone suggestion.
					if (addressSuggestions != null
							&& addressSuggestions.containsKey(oderaddrs)) {
						Addrssinfo address = addressSuggestions.get(oderaddrs);
						if (String.valueOf(address.lat).length() == 0
								|| String.valueOf(address.lng).length() == 0) {

							Toast.makeText(
									NotAcOrderDetailActivity.this,
									"您填写位置有误！请重新勾选地址",
									Toast.LENGTH_LONG).show();
							return;
						} else {
							lat = address.lat;
							lng = address.lng;
						}
					}
					// 判断是此地址是否有效
					if (lat == null && lng == null) {
						Toast.makeText(
								NotAcOrderDetailActivity.this,
								"您填写位置有误！请重新勾选地址",
								Toast.LENGTH_LONG).show();
						return;
					}
					array = new JSONArray();
					// Each distinct item becomes goodid, guige, guigeforchinese and quantity. A
					// type such as "3|7" is split on the pipe, each id is looked up in
					// Noordeadapter.namelist, and the names found are joined with commas, the last
					// comma removed.
					for (int i = 0; i < lastoderlist.size(); i++) {
						CartItem item = lastoderlist.get(i);
						JSONObject obj = new JSONObject();
						obj.put("goodid", item.Id);
						obj.put("guige", item.type);
						StringBuilder builder;
						if (item.type != null && item.type.length() != 0) {
							String[] idlist = item.type.split("\\|");
							builder = new StringBuilder();
							for (int j = 0; j < idlist.length; j++) {
								if (Noordeadapter.namelist
										.containsKey(idlist[j])) {
									builder.append(
											Noordeadapter.namelist
													.get(idlist[j])).append(
											",");
								}
							}
							obj.put("guigeforchinese",
									builder.deleteCharAt(builder.length() - 1)
											.toString());
						} else {
							obj.put("guigeforchinese", "");
						}
						obj.put("quantity", item.num);
						array.put(obj);
					}
					// An order with no items is not sent.
					if (array.length() == 0) {
						Toast.makeText(NotAcOrderDetailActivity.this, "请添加物品",
								Toast.LENGTH_LONG).show();
						return;
					}
					// The dialog is created before the thread starts, so the handler's dismiss on
					// any result finds it.
					showdialog();
					getDateThread();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		loadImage.setAnimation(CommentUtil.getAnim(this));
		if (NotAcOrdeListrActivity.carList.size() != 0) {
			myhandler.sendEmptyMessage(4102);
		}
	}

	/**
	 * 加载订餐列表
	 */
	public void intipage() {
		// Rows are rebuilt from the shared carList; items already recorded in listedItems are
		// skipped, so only the first occurrence of each id-plus-type gets a row.
		ordelistlay.removeAllViews();
		for (int i = 0; i < NotAcOrdeListrActivity.carList.size(); i++) {
			final CartItem item = NotAcOrdeListrActivity.carList.get(i);
			if (!listedItems.containsKey(item.Id + item.type)) {
				listedItems.put(item.Id + item.type, item);
				lastoderlist.add(item);
			} else {
				continue;
			}
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.goodlistitem2, null);
			final OrderRowHolder holder = new OrderRowHolder(convertView);
			// 添加 数量
			holder.jia.setTag(holder);
			// 删除数量
			holder.jian.setTag(holder);
			// The jia button adds the same item object to carList again, so carList holds one
			// entry per unit, and it adds the row's unit price. The price text has its first
			// character dropped before parsing: a total of "20" plus "￥12.50" becomes "32.50".
			holder.jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderRowHolder holder = (OrderRowHolder) v.getTag();
					item.num++;
					if (item.type == null || item.type.equals("")) {
						// foodnum belongs to the list screen and is updated only for items without
						// a spec.
						item.foodnum.setText(String.valueOf(item.num));
					}
					holder.Quantity.setText(String.valueOf(item.num));
					NotAcOrdeListrActivity.carList.add(item);
					NotAcOrdeListrActivity.food_price = new BigDecimal(
							NotAcOrdeListrActivity.food_price).add(
							new BigDecimal(holder.Real_Price.getText().toString()
									.substring(1))).toString();
					goods_price.setText("￥" + NotAcOrdeListrActivity.food_price);
				}
			});
			// 减少数量
			holder.jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderRowHolder holder = (OrderRowHolder) v.getTag();
					// List.remove(Object) drops one entry of this item from carList, mirroring the
					// extra entry added by the jia button.
					item.num--;
					// 去掉主界面item背景
					if (item.type != null && !item.type.equals("")) {
						Noordeadapter.checkhashMap
								.remove(Noordeadapter.checkhashMap.get(item.type));
					} else {
						item.foodnum.setText(String.valueOf(item.num));
					}
					holder.Quantity.setText(String.valueOf(item.num));
					NotAcOrdeListrActivity.carList.remove(item);
					// At zero the row leaves the layout. Once no rows remain, all shared cart
					// state is cleared and the screen closes.
					if (item.num == 0) {
						holder.jian.setVisibility(View.INVISIBLE);
						if (item.type != null && !item.type.equals("")) {
							Noordeadapter.checkhashMap.remove(item.Id + item.type);
						} else {
							item.jian.setVisibility(View.INVISIBLE);
						}
						ordelistlay.removeView(holder.contentview);
					}
					if (ordelistlay.getChildCount() == 0) {
						Noordeadapter.firstItemById.clear();
						listedItems.clear();
						Noordeadapter.checkhashMap.clear();
						NotAcOrdeListrActivity.carList.clear();
						NotAcOrderDetailActivity.this.finish();
					}
					// The unit price is subtracted only while the total is above zero; "32.50"
					// minus "12.50" gives "20.00".
					if (new BigDecimal(NotAcOrdeListrActivity.food_price)
							.floatValue() > 0) {
						NotAcOrdeListrActivity.food_price = new BigDecimal(
								NotAcOrdeListrActivity.food_price)
								.subtract(new BigDecimal(holder.Real_Price
										.getText().toString().substring(1)))
								.toString();
					}
					goods_price.setText("￥" + NotAcOrdeListrActivity.food_price);
				}
			});
			holder.Goods_title.setText(item.goodsname);
			StringBuilder builder;
			if (item.type != null && item.type.length() != 0) {
				String[] idlist = item.type.split("\\|");
				builder = new StringBuilder();
				for (int j = 0; j < idlist.length; j++) {
					if (Noordeadapter.namelist.containsKey(idlist[j])) {
						builder.append(Noordeadapter.namelist.get(idlist[j]))
								.append(",");
					}
				}
				// Spec names are built the same way as in the goods array and shown in parentheses
				// after the title.
				holder.Goods_guige
						.setText("("
								+ builder.deleteCharAt(builder.length() - 1)
										.toString() + ")");
			} else {
				holder.Goods_guige.setText("");
			}
			holder.Quantity.setText(String.valueOf(item.num));
			holder.Real_Price.setText(item.pice);
			ordelistlay.addView(convertView);
		}
	}

	/**
	 * 请求数据的线程
	 */
	public void getDateThread() {
		// true posts 4105, false posts 4103, and any exception from the request or parsing posts
		// 4104.
		new Thread(new Runnable() {
			public void run() {
				try {
					Boolean success = getOrdertrue();
					if (success) {
						myhandler.sendEmptyMessage(4105);
					} else {
						myhandler.sendEmptyMessage(4103);
					}
				} catch (Exception e) {
					myhandler.sendEmptyMessage(4104);
				}
			}
		}).start();
	}

	/**
	 * 显示Dialog
	 */
	public void showdialog() {
		dialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while the request is still running.
		dialog.setCancelable(false);
		dialog.setMessage("正在提交中，请稍候...");
		dialog.show();
	}

	/**
	 * 提交订单，并从网络获取结果
	 * 
	 * @return 网络结果集
	 */
	public Boolean getOrdertrue() throws Exception {
		String url = "Handle/OrderHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("goodlist", array.toString());
		rawParams.put("mobile", oderphone);
		rawParams.put("detailaddr", order_adrss1.getText().toString().trim());
		// lng and lat go through String.valueOf, so a null coordinate is sent as the text "null".
		rawParams.put("platform", "3");
		rawParams.put("address", oderaddrs);
		rawParams.put("receiver", odername);
		rawParams.put("lng", String.valueOf(lng));
		rawParams.put("lat", String.valueOf(lat));
		rawParams.put("account", name);
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "saveorder");
		JsonDTO dto = HttpUtil.postRequest(url, rawParams);
		// The status is compared ignoring case; the log text is kept in both branches so either
		// toast can show it.
		if ("SUCCESS".equalsIgnoreCase(dto.getStatus())) {
			resultStr = dto.getLog();
			return true;
		} else {
			resultStr = dto.getLog();
			return false;
		}
	}

	/**
	 * Back finishes the screen and still passes the key to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn2:
			finish();
			break;
		case R.id.deletshopcar:
			// Discards the whole cart, including the list screen's shared state, then closes.
			listedItems.clear();
			Noordeadapter.checkhashMap.clear();
			NotAcOrdeListrActivity.carList.clear();
			Noordeadapter.firstItemById.clear();
			NotAcOrderDetailActivity.this.finish();
			break;
		}
	}

	/**
	 * 根据关键字查询地址
	 */
	private void getaddrssinfo(final CharSequence s) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only a lookup with results replaces the map, so a failed one cannot null it
					// under the dropdown that shows it.
					HashMap<String, Addrssinfo> found = getaddrsinfo(s);
					if (found != null
							&& found.size() > 0) {
						addressSuggestions = found;
						myhandler.sendEmptyMessage(4096);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 输入电话找用户线程
	 */
	private void getorderuserthread(final String s) {
		// Replaces userlist with the lookup result and posts 4097 only when it has entries.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					userlist = getorderuserinfo(s);
					if (userlist.size() > 0
							&& userlist != null) {
						myhandler.sendEmptyMessage(4097);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取用户存取实体类
	 * 
	 * @param s
	 *            电话
	 * @return 订餐人实体
	 * @throws Exception
	 */
	private HashMap<String, UserInfo> getorderuserinfo(String s)
			throws Exception {
		HashMap<String, UserInfo> usermapinfo = new HashMap<String, UserInfo>();
		String url = "Handle/OrderHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("mobile", s);
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "getaddr");
		JsonDTO dto = HttpUtil.postRequest(url, rawParams);
		// Each record is keyed by the label "mobile  user  addr1addr2" with two spaces between
		// parts, so two records with equal labels keep only the later one. A non-success status or
		// empty data gives an empty map.
		if ("SUCCESS".equalsIgnoreCase(dto.getStatus())) {
			JSONArray array = (JSONArray) dto.getData();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					UserInfo userInfo = new UserInfo(obj);
					String label = userInfo.mobile + "  " + userInfo.user
							+ "  " + userInfo.addr1 + userInfo.addr2;
					usermapinfo.put(label, userInfo);
				}
				return usermapinfo;
			}
		}
		return usermapinfo;
	}

	/**
	 * 获取地址
	 * 
	 * @param s
	 *            关键字
	 * @return 地址集合
	 * @throws Exception
	 */
	private HashMap<String, Addrssinfo> getaddrsinfo(CharSequence s)
			throws Exception {
		HashMap<String, Addrssinfo> addressMap = new HashMap<String, Addrssinfo>();
		// The store location is put in front of the typed text and also set as the region, to
		// narrow suggestions to that area.
		String url = HttpUtil.BASE + "place/v2/suggestion?query="
				+ storelocation
				+ s
				+ "&region="
				+ storelocation
				+ "&output=json&ak=YOUR_BAIDU_AK";
		JSONObject json = HttpUtil.Request(url);
		// 操作是否成功
		if (json.optString("status").equals("0")) {
			JSONArray array = json.optJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				Addrssinfo address = new Addrssinfo(jsonObject);
				// Places with the same name overwrite each other, the last one in the array
				// winning.
				addressMap.put(address.name, address);
			}
			return addressMap;
		}
		return null;
	}

	// 验证手机号的正则
	public boolean isMobilePhoneNumber(String phoneNumber) {
		// Eleven digits starting with 1, with only the listed second and third digits allowed:
		// 13812345678 matches, but 14612345678 does not, since after 4 only 7 is accepted.
		String MOBILE = "^1(3[0-9]|4[7]|5[0-35-9]|8[0-25-9])\\d{8}$";
		return phoneNumber.matches(MOBILE);
	}



	/**
	 * Caches one row's views; it is set as the tag on both buttons so each listener can reach its
	 * own row.
	 */
	public static class OrderRowHolder {
		public int Store_Id;
		public int num;
		public TextView Goods_guige;
		public TextView Goods_title;
		public TextView Quantity;
		public TextView Real_Price;
		public Button jia;
		public Button jian;
		public View contentview;

		public OrderRowHolder(View convertView) {
			contentview = convertView;
			Goods_guige = (TextView) convertView
					.findViewById(R.id.Goods_guige2);
			Goods_title = (TextView) convertView.findViewById(R.id.Goods_title);
			Quantity = (TextView) convertView.findViewById(R.id.Goods_num);
			Real_Price = (TextView) convertView.findViewById(R.id.Goods_price);
			jia = (Button) convertView.findViewById(R.id.jia);
			jian = (Button) convertView.findViewById(R.id.jian);
		}
	}

	class AddressWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text set while another field has focus, such as when a phone suggestion fills this
			// field, starts no lookup. Each change made while focused starts a new lookup thread.
			if (order_adrss.hasFocus()) {
				getaddrssinfo(s);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
