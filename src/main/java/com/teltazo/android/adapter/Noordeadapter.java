/*
 * Fills a goods list in which each row shows a picture, name, sales count, score and price, and
 * lets the user change how many units of that goods they want. For goods without specifications,
 * the plus and minus buttons report each tap to a registered HolderClickListener and store the
 * count on the list entry. For goods with specifications, a button opens a dialog. Its data flows
 * through background threads and the handler: getDateThread loads the spec groups, message 276
 * makes intipage build the option buttons and pick defaults, and getgoodprice then fetches the
 * price for the chosen combination. Message 273 shows that price and selects the cart entry, which
 * the dialog's plus and minus buttons apply to NotAcOrdeListrActivity's static cart list, total
 * price and cart views. Several maps are static, so their contents are shared by every adapter
 * instance.
 */
package com.teltazo.android.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.teltazo.android.R;
import com.teltazo.android.activity.NotAcOrdeListrActivity;
import com.teltazo.android.entity.CuisineWithType;
import com.teltazo.android.entity.Guige;
import com.teltazo.android.entity.Guigedetail;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.AsyncImageLoader;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.FViewGroup;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Noordeadapter extends BaseAdapter {


	private LinearLayout layout;
	/**
	 * Minus button of the spec dialog; it is looked up again each time a dialog is built, so it
	 * always points at the newest dialog.
	 */
	public static Button choosejian;
	private Button choosejia;
	private ImageView foodimg;
	private TextView foodname, chooseprice, choosefoodnum;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Maps goods id plus spec key to the CartItem whose num is the count for that combination,
	 * e.g. id "12" and key "|3|7|" give "12|3|7|".
	 */
	public static HashMap<String, CartItem> checkhashMap = new HashMap<String, CartItem>();
	private JSONArray guigearry;
	private CartItem currentItem;
	/**
	 * Count shown by message 276 when non-zero; message 273 resets it to 0 when the chosen
	 * combination has no cart entry yet.
	 */
	private int num;
	private String goodsid;
	private Context context;
	private Dialog dialog = null;
	private Button button;
	/**
	 * Option id to option name, filled while intipage builds the option buttons; it is static and
	 * is not cleared here.
	 */
	public static HashMap<String, String> namelist = new HashMap<String, String>();
	private SharedPreferences preference;
    private String channelid;
	/**
	 * Written by the getgoodprice thread and read by the handler on message 273; null when the
	 * server status is not SUCCESS.
	 */
	private String tvprice;
	public static HashMap<String, CartItem> hashMap = new HashMap<String, CartItem>();
	/**
	 * One entry per spec group, keyed "tcwy" plus the group's id, holding the id of the chosen
	 * option; GetString turns its values into the spec key.
	 */
	private HashMap<String, Integer> guigelist = new HashMap<String, Integer>();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options;

	/**
	 * Fades an image in only the first time its URI is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Reads the channel id from the "member" preferences once; every request in this adapter sends
	 * it as the "channel" parameter.
	 */
	public Noordeadapter(Context context) {
		this.context = context;
		preference = context.getSharedPreferences("member", Context.MODE_PRIVATE);
        channelid = preference.getString("channelid", null);
        this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
        .showImageForEmptyUri(R.drawable.ic_launcher)
        .showImageOnFail(R.drawable.ic_launcher)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));	
	}

	/**
	 * Must be set through setList before the adapter is attached, since getCount and getView read
	 * it directly.
	 */
	private List<CuisineWithType> list;

	public List<CuisineWithType> getList() {
		return list;
	}

	public void setList(List<CuisineWithType> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call instead of reusing contentview, so each row gets its own
	 * CartItem holder and its own listeners.
	 */
	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.process_list_item2, null);
		final CartItem item = new CartItem(v);
		item.Id = list.get(position).ID;
		item.imgpath = list.get(position).GoodImgsForPhone;
		// Copies the count from the cart entry with the same id; if several entries match, the
		// last one wins.
		for (int i = 0; i < NotAcOrdeListrActivity.carList.size(); i++) {
			CartItem cartItem = NotAcOrdeListrActivity.carList.get(i);
			if (item.Id.equals(cartItem.Id)) {
				item.foodnum.setText(String.valueOf(cartItem.num));
				item.num = cartItem.num;
			}
		}
		// Universal Image Loader shows the launcher icon while loading, for an empty URI and on
		// failure.
		imageLoader.displayImage(item.imgpath, item.foodimg, options, animateFirstListener); 
		item.foodsell.setText("已售"+list.get(position).SalesNum+"份");
		item.foodname.setText(list.get(position).GoodName);
		item.goodsname = item.foodname.getText().toString();
		item.jia.setTag(item);
		item.jian.setTag(item);
		item.guige.setTag(item);
		item.foodscor.setText("评分" + list.get(position).Score);
		item.foodprice.setText("￥" + list.get(position).GoodPrice);
		// pice keeps the "￥" sign; the dialog's add and minus handlers drop the first character
		// before parsing, so "￥12.5" becomes 12.5.
		item.pice = item.foodprice.getText().toString();
		// Goods with specifications show only the spec button row; others show the plus/minus row,
		// with minus hidden while the count text is "0".
		if (list.get(position).HasGuige != false) {
			item.notmlay.setVisibility(View.GONE);
			item.guigelay.setVisibility(View.VISIBLE);
			item.guige.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final CartItem item = (CartItem) arg0.getTag();
					// The dialog and its views are shared fields, so only one spec dialog exists
					// at a time. The close button and Back set dialog back to null so that the next
					// click builds it again with the tapped item. While it is open, further clicks only
					// fetch the spec data again.
					if (dialog == null) {
						dialog = new Dialog(context, R.style.FullHeightDialog);
						View popwindow = LayoutInflater.from(context).inflate(
								R.layout.guige_dialog, null);
						dialog.setContentView(popwindow);
						foodimg = (ImageView) popwindow
								.findViewById(R.id.guigeimage);
						button = (Button) popwindow.findViewById(R.id.deletpop);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog = null;
							}
						});
						foodname = (TextView) popwindow
								.findViewById(R.id.foodname);
						layout = (LinearLayout) popwindow
								.findViewById(R.id.allguge);
						asyncImageLoader = new AsyncImageLoader();
						// The goods id stays fixed for the dialog's lifetime and is the prefix of
						// every checkhashMap key used by the dialog's buttons.
						goodsid = item.Id;
						// A new dialog starts with no options chosen, not the last goods's.
						guigelist.clear();
						// currentItem starts as the list item's CartItem but is replaced in message 273 by the
						// entry for the chosen combination; the add handler always acts on
						// whatever currentItem currently holds.
						currentItem = item;
						chooseprice = (TextView) popwindow
								.findViewById(R.id.chooseprice);
						choosejia = (Button) popwindow
								.findViewById(R.id.choosejia);
						choosejia.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										currentItem.num += 1;
										choosejian.setVisibility(View.VISIBLE);// 设置减号按钮可见
										choosefoodnum.setText(String
												.valueOf(currentItem.num));
										// Adds one unit price to the running total as decimal
										// text, e.g. total "10.0" plus pice "￥2.5" gives "12.5",
										// with no floating-point rounding.
										NotAcOrdeListrActivity.food_price = new BigDecimal(
												NotAcOrdeListrActivity.food_price)
												.add(
														new BigDecimal(
																currentItem.pice
																		.substring(1)))
												.toString();// 算出商品总价格
										// Keyed by goods id and spec key: goods can share option ids.
										checkhashMap.put(goodsid + GetString(), currentItem);
										// The cart list gets the same CartItem object once for each unit
										// added, so carList.size() is the total unit count shown
										// on the cart badge.
										NotAcOrdeListrActivity.carList.add(currentItem);
										if (NotAcOrdeListrActivity.carList
												.size() == 0) {
											NotAcOrdeListrActivity.food_price = "0.0";// 总价格设置为0
											NotAcOrdeListrActivity.shop_car_num
													.setText("");// 购物车上面数量设置为空
											NotAcOrdeListrActivity.shop_price
													.setText("￥"
															+ NotAcOrdeListrActivity.food_price);// 设置购物车上面价格为0
											NotAcOrdeListrActivity.shop_car1
													.setVisibility(View.GONE);// 设置有购物车1界面消失
											NotAcOrdeListrActivity.shop_car
													.setVisibility(View.VISIBLE);// 没有购物车界面可见
										} else {
											NotAcOrdeListrActivity.shop_car_num
													.setText(String
															.valueOf(NotAcOrdeListrActivity.carList
																	.size()));// 设置购物车数量
											NotAcOrdeListrActivity.shop_price
													.setText("￥"
															+ NotAcOrdeListrActivity.food_price);// 设置购物车上面价格
											NotAcOrdeListrActivity.shop_car1
													.setVisibility(View.VISIBLE);
											NotAcOrdeListrActivity.shop_car
													.setVisibility(View.GONE);
										}
									}
						});// 添加操作
						choosejian = (Button) popwindow
								.findViewById(R.id.choosejian);
						choosejian.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Assumes the current combination is in checkhashMap; when it is
								// not, item is null and this throws. The minus button is hidden at a
								// count of 0 to prevent that.
								CartItem item = checkhashMap.get(goodsid + GetString());
								// Takes one unit off the stored entry's count and its price off
								// the total, the reverse of the add handler.
								item.num -= 1;
								NotAcOrdeListrActivity.food_price = new BigDecimal(
										NotAcOrdeListrActivity.food_price)
										.subtract(
												new BigDecimal(item.pice
														.substring(1)))
										.toString();
								// Removes one occurrence of this object from the cart list;
								// CartItem does not override equals, so matching is by identity.
								NotAcOrdeListrActivity.carList.remove(item);
								// This passes a CartItem as the key, which no String key equals; the
								// entry is actually removed further down, once the count reaches
								// 0.
								checkhashMap.remove(checkhashMap
										.get(GetString()));
								choosefoodnum.setText(String.valueOf(item.num));
								if (item.num == 0) {
									choosejian.setVisibility(View.INVISIBLE);
									choosefoodnum.setText("0");
									checkhashMap.remove(goodsid + GetString());
								}
								if (NotAcOrdeListrActivity.carList.size() == 0) {
									NotAcOrdeListrActivity.food_price = "0.0";
									NotAcOrdeListrActivity.shop_car_num
											.setText("");// 购物车上面数量设置为空
									NotAcOrdeListrActivity.shop_price
											.setText("￥"
													+ NotAcOrdeListrActivity.food_price);// 设置购物车上面价格为0
									NotAcOrdeListrActivity.shop_car1
											.setVisibility(View.GONE);// 设置有购物车1界面消失
									NotAcOrdeListrActivity.shop_car
											.setVisibility(View.VISIBLE);// 没有购物车界面可见
								} else {
									NotAcOrdeListrActivity.shop_car_num
											.setText(String
													.valueOf(NotAcOrdeListrActivity.carList
															.size()));// 设置购物车数量
									NotAcOrdeListrActivity.shop_price
											.setText("￥"
													+ NotAcOrdeListrActivity.food_price);// 设置购物车上面价格
									NotAcOrdeListrActivity.shop_car1
											.setVisibility(View.VISIBLE);
									NotAcOrdeListrActivity.shop_car
											.setVisibility(View.GONE);
								}
							}
						});// 减号操作
						chooseprice = (TextView) popwindow
								.findViewById(R.id.chooseprice);
						choosefoodnum = (TextView) popwindow
								.findViewById(R.id.choosefoodnum);
						// Taps outside the dialog do nothing; only the close button or Back ends
						// it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface d) {
								dialog = null;
							}
						});
						dialog.show();
					}
					// Runs on every click, whether or not a new dialog was just built, and
					// refetches the spec groups for goodsid.
					getDateThread();// 获取数据
				}
			});
		} else {
			item.notmlay.setVisibility(View.VISIBLE);
			item.guigelay.setVisibility(View.GONE);
			if (item.foodnum.getText().toString().equals("0")) {
				item.jian.setVisibility(View.INVISIBLE);
			} else {
				item.jian.setVisibility(View.VISIBLE);
			}
		}
		// Nothing changes when no HolderClickListener is registered: the count stays as it was.
		item.jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartItem item = (CartItem) v.getTag();
				if (mHolderClickListener != null) {
					// firstItemById keeps the first CartItem seen for each item id, so later rows for the same
					// item update that first holder and reuse its saved start location.
					if (firstItemById.containsKey(item.Id)) {
						// Later rows for the same id act on the first holder, so its count and
						// count text change, and its saved location is sent again.
						item = firstItemById.get(item.Id);
						mHolderClickListener.onHolderClick(item.foodimg
								.getDrawable(), item.start_location, item);
					} else {
						firstItemById.put(item.Id, item);
						// The image's position in the window is saved on the holder and passed to
						// the listener with the image's drawable.
						int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						item.foodimg.getLocationInWindow(start_location);
						item.start_location = start_location;
						Drawable drawable = item.foodimg.getDrawable();
						mHolderClickListener.onHolderClick(drawable,
								start_location, item);
					}
					// The new count is written both to the holder and to the list entry, and the
					// row text is taken from the list entry.
					item.num++;
					list.get(position).setNum(item.num);
					item.foodnum.setText(""
							+ list.get(position).getNum());
					item.jian.setVisibility(View.VISIBLE);
				}
			}
		});// 加号操作
		item.jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartItem item = (CartItem) v.getTag();
				if (mHolderClickListener != null) {
					if (firstItemById.containsKey(item.Id)) {
						item = firstItemById.get(item.Id);
					} else {
						firstItemById.put(item.Id, item);
					}
					// A null drawable and a null location tell the listener that this tap is a
					// removal.
					mHolderClickListener.onHolderClick(null, null, item);
					item.num--;
					list.get(position).setNum(item.num);
					item.foodnum.setText(""
							+ list.get(position).getNum());
				}
				// This check runs even without a listener, hiding minus once the holder's count is
				// 0.
				if (item.num == 0) {
					item.jian.setVisibility(View.INVISIBLE);
				}
			}
		});// 减号操作
		return v;
	}

	/**
	 * Serves both as a row's view holder and as a cart entry. The view constructor looks up the
	 * row's widgets. The string constructor builds a spec-combination entry with no views, whose
	 * type is the spec key.
	 */
	public static class CartItem implements Serializable {
		/**
		 * Set only on the first holder recorded for an id, by the plus handler.
		 */
		public int[] start_location;// 定义一个数组，用来存储起始位置
		private static final long serialVersionUID = 5480256423248018231L;
		public LinearLayout guigelay;
		public LinearLayout notmlay;
		public int Store_Id;
		public String Id, imgpath, merchant, pice, type, goodsname;
		public int num;
		public Button jia;
		public View contentview;
		public Button guige;
		public TextView textView;
		public Button jian;
		public TextView foodscor;
		public TextView foodsell;
		public ImageView foodimg;
		public TextView foodname;
		public TextView foodnum;
		public TextView foodprice;
		public List<String> guigeidlist;

		public CartItem(String goodsname, String Id, String pice, String type) {
			this.pice = pice;
			this.type = type;
			this.Id = Id;
			this.goodsname = goodsname;
		}

		public CartItem(View v) {
			contentview = v;
			guigeidlist = new ArrayList<String>();
			guige = (Button) v.findViewById(R.id.guige);
			guigelay = (LinearLayout) v.findViewById(R.id.guigelay);
			notmlay = (LinearLayout) v.findViewById(R.id.normlay);
			textView = (TextView) v.findViewById(R.id.title);
			foodimg = (ImageView) v.findViewById(R.id.foodimg);
			foodname = (TextView) v.findViewById(R.id.foodname);
			foodscor = (TextView) v.findViewById(R.id.foodscor);
			foodsell = (TextView) v.findViewById(R.id.foodsell);
			foodprice = (TextView) v.findViewById(R.id.foodprice);
			foodnum = (TextView) v.findViewById(R.id.foodnum);
			jia = (Button) v.findViewById(R.id.jia);
			jian = (Button) v.findViewById(R.id.jian);			
		}
	}
	/**
	 * Receives the numbered messages posted by the background threads and runs on the looper of
	 * the thread that created the adapter. 274 reports a network failure.
	 */
	final Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 272:
				if (checkhashMap != null) {
					// This prints the CartItem object found under the key, not a count. GetString throws
					// if no option has been chosen yet.
					choosefoodnum.setText(""+ String.valueOf(checkhashMap.get(GetString())));
					choosejian.setVisibility(View.INVISIBLE);
				}
				break;
			case 273:
				// An empty price marks this combination as delisted and disables adding; so does a
				// null one, which getprice returns when the server refuses the request.
				if (tvprice == null || tvprice.length() == 0) {
					choosejia.setEnabled(false);					
					chooseprice.setText("此规格商品已下架！");
				} else {
					choosejia.setEnabled(true);
					chooseprice.setText("￥" + tvprice);
				}
				// Reuses the entry already in the cart for this goods and combination so its count
				// carries on; otherwise a fresh CartItem is prepared whose type is the spec key and whose
				// pice is the price text just shown, which includes the "￥" sign.
				if (checkhashMap.containsKey(goodsid + GetString())) {
					currentItem = checkhashMap.get(goodsid + GetString());
					choosefoodnum.setText(new StringBuilder().append(currentItem.num)
							.toString());
					choosejian.setVisibility(View.VISIBLE);
				} else {
					num = 0;
					choosefoodnum.setText(new StringBuilder().append(num)
							.toString());
					choosejian.setVisibility(View.INVISIBLE);
					currentItem = new CartItem(foodname.getText().toString(), goodsid,
							chooseprice.getText().toString(), GetString());
				}
				break;
			case 274:
				Toast.makeText(context, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case 275:
				Toast.makeText(context, "提交成功!", Toast.LENGTH_SHORT).show();
				break;
			case 276:
				// Shows the last count again if one is held, then builds the spec option views
				// from the data just loaded.
				if (num != 0) {
					choosefoodnum.setText(String.valueOf(num));
					choosejian.setVisibility(View.VISIBLE);
				}
				intipage();
				break;
			case 277:
				Toast.makeText(context, "提交失败!", Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(context, "请选择失败原因!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Receives the tapped row's image drawable, its window location and the holder; both are null
	 * for a removal.
	 */
	public static interface HolderClickListener {
		public void onHolderClick(Drawable drawable, int[] start_location,
				CartItem item);
	}

	private HolderClickListener mHolderClickListener;

	/**
	 * Must be called before the row plus and minus taps have any effect.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener l) {
		this.mHolderClickListener = l;
	}

	/**
	 * Static, so the first holder seen for an id is kept across adapter instances and list
	 * changes.
	 */
	public static HashMap<String, CartItem> firstItemById = new HashMap<String, CartItem>();

	/**
	 * Runs the request off the UI thread and leaves the result in guigearry for intipage. A null
	 * or empty result, or any exception, posts 274 instead of 276.
	 */
	public void getDateThread() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					guigearry = geterrorList();
					if (guigearry != null && guigearry.length() > 0) {
						handler.sendEmptyMessage(276);
					} else {
						handler.sendEmptyMessage(274);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(274);
				}
			}
		}).start();
	}

	/**
	 * On success it posts 273 even when the price is null; on an exception it posts only 274, and
	 * the shown price stays as it was.
	 */
	public void getgoodprice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tvprice = getprice();
					handler.sendEmptyMessage(273);
				} catch (Exception e) {
					handler.sendEmptyMessage(274);
				}
			}
		}).start();
	}

	/**
	 * Builds a key that does not depend on map order: the chosen option ids are sorted numerically
	 * and wrapped in bars. For example, {"tcwy5"=12, "tcwy2"=3} gives "12,3", then [3, 12], then
	 * "|3|12|".
	 */
	public String GetString() {
		Set<String> set = guigelist.keySet();
		StringBuilder sb = new StringBuilder();
		for (String key : set) { // 遍历
			Integer val = guigelist.get(key);
			sb.append(String.valueOf(val)).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		String joined = sb.toString();
		String[] parts = joined.split(",");
		int[] ints = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ints[i] = Integer.parseInt(parts[i]);
		}
		Arrays.sort(ints);
		StringBuilder keyBuilder = new StringBuilder();
		for (int i = 0; i < ints.length; i++) {
			keyBuilder.append("|").append(String.valueOf(ints[i]));
		}
		keyBuilder.append("|");
		return keyBuilder.toString();
	}

	/**
	 * Asks for the price of the chosen combination; on status SUCCESS (any letter case) it returns
	 * the data as a string, otherwise null.
	 */
	public String getprice() throws Exception {
		final String url = "Handle/StoreGoodHandler.ashx";
		final Map<String, String> map = new HashMap<String, String>();
		map.put("channel", new StringBuilder().append(channelid).toString());
		map.put("method", "price");
		map.put("goodid", currentItem.Id);
		String goodclass = GetString();
		map.put("goodclass", goodclass);
		final JsonDTO dto = HttpUtil.postRequest(url, map);
		return "SUCCESS".equalsIgnoreCase(dto.getStatus()) ? ((String) dto
				.getData()) : null;
	}

	/**
	 * Asks for the spec groups of goodsid; on SUCCESS it returns the data cast to a JSONArray,
	 * otherwise null.
	 */
	public JSONArray geterrorList() throws Exception {
		final String url = "Handle/StoreGoodHandler.ashx";
		final Map<String, String> map = new HashMap<String, String>();
		map.put("channel", new StringBuilder().append(channelid).toString());
		map.put("method", "guigegood");
		map.put("goodid", goodsid);
		final JsonDTO dto = HttpUtil.postRequest(url, map);
		return "SUCCESS".equalsIgnoreCase(dto.getStatus()) ? ((JSONArray) dto
				.getData()) : null;
	}

	/**
	 * For each object in the array, it sets the dialog's name and image and adds one row per spec
	 * group from "alllist", filled with one button per option from "guigelist". Rows are appended
	 * to the dialog's layout. A JSONException stops the building and is only printed.
	 */
	public void intipage() {
		try {
			if (guigearry != null && guigearry.length() > 0) {
				for (int i = 0; i < guigearry.length(); i++) {
					JSONObject jsonObject = guigearry.getJSONObject(i);
					final CuisineWithType cw = new CuisineWithType(jsonObject);
					foodname.setText(cw.GoodName);
					asyncImageLoader.loadDrawable(cw.GoodImgsForPhone,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null) {
										foodimg.setBackground(imageDrawable);
									} else {
										foodimg.setBackground(context
												.getResources()
												.getDrawable(
														R.drawable.ic_launcher));
									}
								}
							});
					JSONArray guigememberarray = jsonObject
							.optJSONArray("alllist");
					for (int j = 0; j < guigememberarray.length(); j++) {
						JSONObject guigeobject = guigememberarray.optJSONObject(j);
						final Guige guige = new Guige(guigeobject);
						View v = LayoutInflater.from(context).inflate(
								R.layout.guige_detail, null);
						TextView textView = (TextView) v
								.findViewById(R.id.guige1);
						final FViewGroup group = (FViewGroup) v
								.findViewById(R.id.guigegroup1);
						group.setLayoutParams(new FViewGroup.LayoutParams(20, 6));
						// The group's id is the spec id, which is also what the "tcwy" key in
						// guigelist is built from.
						group.setId(Integer.parseInt(guige.guigeid));
						textView.setText(new StringBuilder().append(guige.guigename.toString()).append(":")
								.toString());
						JSONArray detailarray = guigeobject
								.optJSONArray("guigelist");
						for (int k = 0; k < detailarray.length(); k++) {
							JSONObject detailobject = detailarray
									.optJSONObject(k);
							final Guigedetail detail = new Guigedetail(detailobject);
							View view = LayoutInflater.from(context).inflate(R.layout.guige_content, null);
							final Button radioButton = (Button) view.findViewById(R.id.guigecontent);
							// The button's id is the option id, which is the value that GetString
							// collects.
							radioButton.setId(Integer.parseInt(detail.sguigeid));
							radioButton.setText(detail.sguigename);
							namelist.put(detail.sguigeid, detail.sguigename);
							// The first option button of a group is highlighted and recorded as
							// that group's default as it is added, so a group with a single option
							// has it chosen too.
							if (group.getChildCount() == 0) {
								radioButton.setBackgroundColor(
										context.getResources().getColor(
												R.color.reditem));
								guigelist.put("tcwy" + group.getId(), radioButton.getId());
							}
							// Clears the highlight on every button in the group, highlights the
							// tapped one, records it as the group's choice and requests the price
							// again.
							radioButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											for (int l = 0; l < group
													.getChildCount(); l++) {
												group.getChildAt(l)
														.setBackgroundColor(
																Color.TRANSPARENT);
											}
											radioButton
													.setBackgroundColor(context
															.getResources()
															.getColor(
																	R.color.reditem));
											guigelist.remove(guigelist
													.get("tcwy"
															+ group.getId()));
											guigelist.put("tcwy"
													+ group.getId(),
													radioButton.getId());
											getgoodprice();
										}
							});
							group.addView(radioButton);
						}
						layout.addView(v);
					}
					// The price is requested only after every group has recorded its default, so
					// the first key covers all groups.
					getgoodprice();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of URIs already shown is shared by all listeners and
		 * safe to touch from loader threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
