/*
 * Shows one goods item and lets the user set how many of it are in the cart, for each chosen
 * option combination. Goods with optionType 1 load their option groups from Order/GoodsDetail on a
 * worker thread. GuigeHandler then builds one row of buttons per group with the first button
 * selected, and on every message 1 it recomputes the price and cart count. Other goods use their
 * own optionIds and price. Each plus or minus tap writes the new count through GoodsCartDao.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dao.GoodsCartDao;
import model.GoodsInfo;
import model.OptionGroup;
import model.OptionItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.CustomProgressDialog;
import com.teltazo.android.view.FViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品规格选择页面
 */
public class GuigeChooseActiity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleView, foodNameView;
	private LinearLayout optionsLayout;
	TextView priceView, countView;
	Button minusButton, plusButton;
	int count = 0;
	private LinearLayout imageLayout;
	private String tempText;

	GoodsInfo goods, selectedGoods;
	GoodsCartDao goodsDao;
	/**
	 * Maps an option id string such as "12,34" to that combination's price. The keys are compared
	 * against the output of selectedOptionsText.
	 */
	HashMap optionPrices;
	String errorMsg;
	/**
	 * One entry per option group. The key is "tcwy" plus the group's view id and the value is the
	 * chosen button id. Reselecting within a group replaces the value but keeps the entry's
	 * insertion position.
	 */
	HashMap selectedOptions = new LinkedHashMap();

	private CustomProgressDialog loadingDialog = null;
	/**
	 * Static map from option id text to option name. It is shared by all instances and filled as
	 * buttons are built.
	 */
	public static HashMap optionNames = new HashMap();;
	JSONObject detailJson;

	Handler handler = new GuigeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guige_main);
		goodsDao = new GoodsCartDao(GuigeChooseActiity.this);
		goods = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo");
		initViews();
		titleView.setText(goods.getShopName());
		foodNameView.setText(goods.goodsName);
		if (goods.optionType == 1) {
			loadGoodsDetail();
		} else {
			// Without options, the cart lookup uses the goods' own optionIds.
			selectedGoods = goodsDao.findGoods(goods.storeId, goods.storeGoodsId, goods.optionIds);
			if (selectedGoods != null) {
				count = selectedGoods.getCount();
				countView.setText(String.valueOf(count));
				priceView.setText("￥" + goods.goodsPrice);
				minusButton.setVisibility(View.VISIBLE);
			} else {
				count = 0;
				countView.setText(String.valueOf(count));
				priceView.setText("￥" + goods.goodsPrice);
				minusButton.setVisibility(View.INVISIBLE);
			}

		}
	}

	private void initViews() {
		optionPrices = new HashMap();
		minusButton = (Button) findViewById(R.id.choosejian);
		minusButton.setOnClickListener(this);
		plusButton = (Button) findViewById(R.id.choosejia);
		plusButton.setOnClickListener(this);
		priceView = (TextView) findViewById(R.id.chooseprice);
		countView = (TextView) findViewById(R.id.choosefoodnum);
		optionsLayout = (LinearLayout) findViewById(R.id.allguge);
		foodNameView = (TextView) findViewById(R.id.foodname);
		imageLayout = (LinearLayout) findViewById(R.id.imglay);
		imageLayout.removeAllViews();
		ImageView img = new ImageView(GuigeChooseActiity.this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The image is square, with its side equal to the screen width in pixels.
		img.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.widthPixels));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ImageLoader.getInstance()
				.displayImage(HttpUtil.BASE + goods.imagePath, img);
		imageLayout.addView(img);
		backButton = (ImageButton) findViewById(R.id.guige_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.shop_title);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.choosejian:
			// Minus does nothing at zero, so the count never goes negative.
			if (count > 0) {
				count--;
				countView.setText(String.valueOf(count));
				goods.setCount(count);
				if (goods.optionType == 1) {
					// The current selection is stored with the entry, so the cart keeps one count
					// per option combination.
					goods.setOptionIds(selectedOptionsText());
					goods.setSpecName(selectedOptionNames());
				} else {
					goods.setOptionIds(goods.optionIds);
					goods.setSpecName(goods.specName);
				}
				goodsDao.saveGoods(GuigeChooseActiity.this, goods);
				// After saving, a count of 0 hides minus and deletes the entry by store id and
				// goods id.
				if (count == 0) {
					minusButton.setVisibility(View.INVISIBLE);
					countView.setText("0");
					goodsDao.deleteGoods(goods.storeId, goods.storeGoodsId);
				}
			}
			break;
		case R.id.choosejia:
			// Plus always makes minus visible, because the count is now at least 1.
			count++;
			minusButton.setVisibility(View.VISIBLE);
			countView.setText(String.valueOf(count));
			goods.setCount(count);
			if (goods.optionType == 1) {
				goods.setOptionIds(selectedOptionsText());
				goods.setSpecName(selectedOptionNames());
			} else {
				goods.setOptionIds(goods.optionIds);
				goods.setSpecName(goods.specName);
			}

			goodsDao.saveGoods(GuigeChooseActiity.this, goods);
			break;
		case R.id.guige_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void loadGoodsDetail() {
		showLoading();
		new Thread(new GuigeDetailLoadTask(this)).start();
	}

	/**
	 * Returns null on a server failure and stores the server log in errorMsg, which GuigeHandler
	 * shows on message 2.
	 */
	public JSONObject fetchGoodsDetail() throws Exception {
		JSONObject detail = null;
		Map params = new HashMap();
		params.put("StoreGoodsID", goods.storeGoodsId);
		JsonDTO result = HttpUtil.postRequest("Order/GoodsDetail",
				params);
		if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
			detail = (JSONObject) result.getData();
		} else {
			errorMsg = result.getLog();
		}
		return detail;
	}

	/**
	 * Joins the selected ids in map order with commas; for example, {tcwyA=12, tcwyB=34} gives
	 * "12,34". The trailing comma is then removed, so the map must hold at least one entry.
	 */
	public String selectedOptionsText() {
		Set set = selectedOptions.keySet();
		StringBuilder sb = new StringBuilder();
		for (String key : (Set<String>) set) {
			sb.append(selectedOptions.get(key)).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Looks each id up in optionNames and joins the names with "+"; for example, ids 12 and 34
	 * named Large and Hot give "Large+Hot". Ids with no name are skipped, but at least one must
	 * match.
	 */
	private String selectedOptionNames() {
		String[] names = selectedOptionsText().split("\\,");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (optionNames.containsKey(names[i])) {
				sb.append(optionNames.get(names[i])).append("+");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Runs on the main thread from message 0, because it creates and adds views.
	 */
	public void parseOptions() {
		JSONArray options = detailJson.optJSONArray("LStoreGoods");
		for (int i = 0; i < options.length(); i++) {
			JSONObject obj = options.optJSONObject(i);
			String key = obj.optString("OptionList");
			String value = String.valueOf(obj.optInt("GoodsPrice"));
			optionPrices.put(key, value);
		}
		JSONArray array = detailJson.optJSONArray("LGoodsOption");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				OptionGroup group = new OptionGroup(obj);
				LayoutInflater mInflater = LayoutInflater
						.from(GuigeChooseActiity.this);
				View view = mInflater.inflate(R.layout.guige_detail, null);
				TextView groupView = (TextView) view.findViewById(R.id.guige1);
				FViewGroup flowView = (FViewGroup) view
						.findViewById(R.id.guigegroup1);
				flowView.setLayoutParams(new FViewGroup.LayoutParams(20, 6));
				// The flow view takes the group id, and that id becomes part of the
				// selectedOptions key for this group.
				flowView.setId(group.id);
				groupView.setText(new StringBuilder().append(group.name)
						.append(":").toString());

				JSONArray optionItems = obj.optJSONArray("LOption");
				for (int j = 0; j < optionItems.length(); j++) {
					JSONObject json = optionItems.optJSONObject(j);
					OptionItem item = new OptionItem(json);
					LayoutInflater optionInflater = LayoutInflater
							.from(GuigeChooseActiity.this);
					View btnView = optionInflater.inflate(R.layout.guige_content,
							null);
					Button btn = (Button) btnView.findViewById(R.id.guigecontent);
					// The button's view id is the option id, so the id stored in selectedOptions
					// is the option id itself.
					btn.setId(item.id);
					btn.setText(item.name);
					optionNames.put(new StringBuilder().append(item.id)
							.toString(), item.name);
					// 每组的第一个选项加入时就选定，只有一个选项的组也有选择
					if (flowView.getChildCount() == 0) {
						btn.setBackgroundColor(
								getResources().getColor(R.color.red));
						selectedOptions.put(
								"tcwy" + flowView.getId(),
								btn.getId());
					}
					btn.setOnClickListener(new OptionClickListener(this,
							flowView, btn));
					flowView.addView(btn);
				}
				optionsLayout.addView(view);
			}
			// Message 1 is sent only when LGoodsOption has entries. It shows the price and count
			// for the default selection.
			handler.sendEmptyMessage(1);
		}
	}

	final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = CustomProgressDialog.createDialog(this);
			loadingDialog.setMessage("正在加载中...");
		}
		loadingDialog.show();
	}

	static class GuigeDetailLoadTask implements Runnable {
		private GuigeChooseActiity activity;

		GuigeDetailLoadTask(GuigeChooseActiity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				activity.detailJson = activity.fetchGoodsDetail();
				// 0 leads to parseOptions on the main thread. A null detail means the server
				// reported failure and errorMsg is already set.
				activity.handler.sendEmptyMessage(activity.detailJson != null ? 0 : 2);
			} catch (Exception e) {
				activity.errorMsg = "请检查网络连接!";
				activity.handler.sendEmptyMessage(2);
			}
		}
	}

	static class GuigeHandler extends Handler {
		private GuigeChooseActiity activity;

		GuigeHandler(GuigeChooseActiity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activity.parseOptions();
				break;
			case 1:
				// 规格排好或选定后，显示这组规格的价格和购物车里的数量
				activity.hideLoading();
				GoodsInfo goods = activity.goods;
				String options = activity.selectedOptionsText();
				// If a combination has no price entry, the previously shown goodsPrice stays.
				if (activity.optionPrices.containsKey(options)) {
					goods.goodsPrice = (String) activity.optionPrices.get(options);
				}
				activity.selectedGoods = activity.goodsDao.findGoods(goods.storeId,
						goods.storeGoodsId, options);
				// The cart lookup uses the combined option string, so each combination shows its
				// own count.
				activity.count = activity.selectedGoods != null ? activity.selectedGoods.getCount() : 0;
				activity.countView.setText(String.valueOf(activity.count));
				activity.priceView.setText("￥" + goods.goodsPrice);
				activity.minusButton.setVisibility(activity.count > 0 ? View.VISIBLE : View.INVISIBLE);
				break;
			case 2:
				activity.hideLoading();
				Toast.makeText(activity, activity.errorMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	static class OptionClickListener implements View.OnClickListener {
		private GuigeChooseActiity activity;
		private FViewGroup group;
		private Button button;

		OptionClickListener(GuigeChooseActiity activity, FViewGroup group, Button button) {
			this.activity = activity;
			this.group = group;
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			// Every button in the group is cleared first, so only the tapped one is highlighted.
			// The put then replaces this group's previous choice.
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			button.setBackgroundColor(activity.getResources().getColor(R.color.red));
			activity.selectedOptions.put("tcwy" + group.getId(), button.getId());
			activity.handler.sendEmptyMessage(1);
		}
	}

}
