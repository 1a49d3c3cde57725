/*
 * Shows and manages one store's profile. On every resume a background thread posts the channel and
 * store id from the "member" preferences to the store handler. The returned JSON array comes back
 * through the handler and fills the name, phone, hours, delivery time, sales count, score, logo
 * and the three status buttons. Tapping a status button stores a new bussstatus code and posts it
 * on another thread, after which the handler re-highlights the matching button. Worker results
 * reach the UI only as message codes on the main-thread handler, which also closes the progress
 * dialog the caller opened.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMangActivity extends Activity implements OnClickListener {

	private TextView shop_name, shop_addrs, shop_time, shop_phone,
			shop_song_time, shop_min_price, shop_song_price;
	private ImageView shop_image;
	private RelativeLayout shopshenh_layout, shoppin_layout, shopbro_layout;
	/**
	 * Both are read once from the "member" preferences in intview and sent with every request;
	 * they stay null if the keys are absent.
	 */
	private String channelid, Storied;
	private SharedPreferences preference;
	/**
	 * Last store array received, handed to the edit screen as a string; it is null until the first
	 * load succeeds.
	 */
	private JSONArray array;
	private Button shop_magbc_btn;
	private Button shop_status1, shop_status2, shop_status3, shop_editbtn;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Status code the buttons should show, "0", "1" or "2"; onClick sets it before each change
	 * request and the handler reads it again to choose the button to highlight.
	 */
	private String bussstatus = "2";
	/**
	 * Created while the activity is built on the main thread, so its messages run there; worker
	 * threads only send codes 0x1001 to 0x1004 and never touch views themselves.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each code ends a request, so the dialog opened by onResume or getStatusThread is
			// closed first, whatever the outcome.
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 0x1001:
				array = (JSONArray) msg.obj;
				intpage(array);
				break;
			case 0x1002:
				// Maps the code back to its button: "0" to shop_status2, "1" to shop_status3, "2"
				// to shop_status1, the reverse of onClick; any other value leaves the backgrounds
				// unchanged but still shows the success toast.
				switch (Integer.parseInt(bussstatus)) {
				case 0:
					shop_status2.setBackground(getResources().getDrawable(
							R.drawable.shop_status_selected));
					shop_status1.setBackground(getResources().getDrawable(
							R.drawable.shop_status_unselected));
					shop_status3.setBackground(getResources().getDrawable(
							R.drawable.shop_status_unselected));
					break;
				case 1:
					shop_status2.setBackground(getResources().getDrawable(
							R.drawable.shop_status_unselected));
					shop_status3.setBackground(getResources().getDrawable(
							R.drawable.shop_status_selected));
					shop_status1.setBackground(getResources().getDrawable(
							R.drawable.shop_status_unselected));
					break;
				case 2:
					shop_status1.setBackground(getResources().getDrawable(
							R.drawable.shop_status_selected));
					shop_status2.setBackground(getResources().getDrawable(
							R.drawable.shop_status_unselected));
					shop_status3.setBackground(getResources().getDrawable(
							R.drawable.shop_status_unselected));
					break;
				}
				Toast.makeText(ShopMangActivity.this, "状态更改成功",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent both for thrown exceptions and for a null or empty store lookup, so a server
			// refusal of the lookup also shows this message.
			case 0x1003:
				Toast.makeText(ShopMangActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			case 0x1004:
				Toast.makeText(ShopMangActivity.this, "状态更改失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_detail);
		// Binds views and reads preferences before the edit listener below is attached.
		intview();

		shop_editbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopMangActivity.this,
						ShopeditActivity.class);
				// Before the first successful load the extra is left out, so the edit screen
				// receives no "shopinfo".
				if (array != null && array.toString().length() != 0) {
					intent.putExtra("shopinfo", array.toString());
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so edits made in the edit screen are reloaded;
		// the handler closes the dialog when the fetch reports back.
		MainActivity.startProgressDialog(this);
		getDateThread();
	};

	private void intview() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Sets up the shared loader singleton with defaults before intpage calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		shop_editbtn = (Button) findViewById(R.id.shop_editbtn);
		shop_status1 = (Button) findViewById(R.id.shop_status1);
		shop_status1.setOnClickListener(this);
		shop_status2 = (Button) findViewById(R.id.shop_status2);
		shop_status2.setOnClickListener(this);
		shop_status3 = (Button) findViewById(R.id.shop_status3);
		shop_status3.setOnClickListener(this);
		shop_image = (ImageView) findViewById(R.id.shop_image);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_addrs = (TextView) findViewById(R.id.shop_addrs);
		shop_time = (TextView) findViewById(R.id.shop_time);
		shop_phone = (TextView) findViewById(R.id.shop_phone);
		shop_song_time = (TextView) findViewById(R.id.shop_song_time);
		shop_min_price = (TextView) findViewById(R.id.shop_min_price);
		shop_song_price = (TextView) findViewById(R.id.shop_song_price);
		shopbro_layout = (RelativeLayout) findViewById(R.id.shopbro_layout);
		shopbro_layout.setOnClickListener(this);
		shoppin_layout = (RelativeLayout) findViewById(R.id.shoppin_layout);
		shoppin_layout.setOnClickListener(this);
		shopshenh_layout = (RelativeLayout) findViewById(R.id.shopshenh_layout);
		shopshenh_layout.setOnClickListener(this);
		shop_magbc_btn = (Button) findViewById(R.id.shop_magbc_btn);
		shop_magbc_btn.setOnClickListener(this);
		preference = getSharedPreferences("member", MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
	}

	/**
	 * Writes each object's fields into the same views, so with several objects the last one wins
	 * and an empty array changes nothing. The field bussstatus is left as it was; only the button
	 * backgrounds follow the server value.
	 */
	private void intpage(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			shop_name.setText(jsonObject.optString("storename"));
			shop_phone.setText(jsonObject.optString("tel"));
			shop_time.setText(jsonObject.optString("busstime"));
			shop_song_time.setText(jsonObject.optString("deltime") + "分钟");
			shop_min_price.setText(jsonObject.optString("salenum") + "份");
			shop_song_price.setText(jsonObject.optString("score") + "分");
			imageLoader.displayImage(jsonObject.optString("logo"), shop_image,
					options, animateFirstListener);
			String shop_status = jsonObject.optString("bussstatus");
			// "0", "1" and "2" select shop_status2, shop_status3 and shop_status1 respectively,
			// the same mapping the handler uses after a change.
			switch (Integer.parseInt(shop_status)) {
			case 0:
				shop_status2.setBackground(getResources().getDrawable(
						R.drawable.shop_status_selected));
				shop_status1.setBackground(getResources().getDrawable(
						R.drawable.shop_status_unselected));
				shop_status3.setBackground(getResources().getDrawable(
						R.drawable.shop_status_unselected));
				break;
			case 1:
				shop_status2.setBackground(getResources().getDrawable(
						R.drawable.shop_status_unselected));
				shop_status3.setBackground(getResources().getDrawable(
						R.drawable.shop_status_selected));
				shop_status1.setBackground(getResources().getDrawable(
						R.drawable.shop_status_unselected));
				break;
			case 2:
				shop_status1.setBackground(getResources().getDrawable(
						R.drawable.shop_status_selected));
				shop_status2.setBackground(getResources().getDrawable(
						R.drawable.shop_status_unselected));
				shop_status3.setBackground(getResources().getDrawable(
						R.drawable.shop_status_unselected));
				break;
			}
		}
	}

	/**
	 * Fetches the store data on a new thread: a non-empty array goes out as 0x1001 with the array
	 * in msg.obj, while null, empty or any exception becomes 0x1003.
	 */
	public void getDateThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray array;
					array = getShopInfo();
					if (array != null && array.length() > 0) {
						handler.sendMessage(handler.obtainMessage(0x1001, array));
					} else {
						handler.sendEmptyMessage(0x1003);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1003);
				}
			}
		}).start();
	}

	/**
	 * Posts channel, storeid and method "storeinfo"; the data is cast to JSONArray only when the
	 * status reads SUCCESS in any letter case, otherwise null is returned and the caller treats it
	 * like a failed connection.
	 */
	public JSONArray getShopInfo() throws Exception {
		String url = "Handle/StoreHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "storeinfo");
		JSONArray data = null;
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if (json.getStatus().equalsIgnoreCase("SUCCESS"))
			data = (JSONArray) json.getData();
		return data;
	}

	/**
	 * Opens the progress dialog on the calling thread before starting the worker; true gives
	 * 0x1002, false 0x1004 and an exception 0x1003.
	 */
	public void getStatusThread(String busstatuse) {
		MainActivity.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					Boolean changed;
					changed = ChangeStatus(busstatuse);
					if (changed) {
						handler.sendEmptyMessage(0x1002);
					} else {
						handler.sendEmptyMessage(0x1004);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1003);
				}
			}
		}).start();
	}

	/**
	 * Sends the field bussstatus, which onClick has just set to the same value it passes in, under
	 * method "status"; returns true only when the reply status equals SUCCESS ignoring case.
	 */
	public Boolean ChangeStatus(String busstatuse) throws Exception {
		String url = "Handle/StoreHandler.ashx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("method", "status");
		rawParams.put("bussstatus", bussstatus);
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		return json.getStatus().equalsIgnoreCase("SUCCESS") ? true : false;

	}

	/**
	 * Both layout rows open ShopbraActivity, told apart by the "whatview" extra "1" or "2"; the
	 * back button only finishes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopbro_layout:
			Intent intent = new Intent(this, ShopbraActivity.class);
			intent.putExtra("whatview", "1");
			startActivity(intent);
			break;
		case R.id.shoppin_layout:
			Intent intent1 = new Intent(this, ShopbraActivity.class);
			intent1.putExtra("whatview", "2");
			startActivity(intent1);
			break;
		case R.id.shopshenh_layout:
			Intent intent2 = new Intent(this, ShopShenHActivity.class);
			startActivity(intent2);
			break;
		case R.id.shop_magbc_btn:
			finish();
			break;
		// Each status button sets its code before the request, so the handler's switch on
		// bussstatus sees the value that was sent: status1 is "2", status2 "0", status3 "1".
		case R.id.shop_status1:
			bussstatus = "2";
			getStatusThread(bussstatus);
			break;
		case R.id.shop_status2:
			bussstatus = "0";
			getStatusThread(bussstatus);
			break;
		case R.id.shop_status3:
			bussstatus = "1";
			getStatusThread(bussstatus);
			break;
		}
	}

	/**
	 * Fades each logo in the first time its URI finishes loading; later loads of the same URI
	 * appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by all instances for the life of the process; the
		 * synchronized wrapper keeps individual adds and lookups consistent across threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load yields no bitmap, so nothing is animated and the URI is not recorded,
			// leaving a later success free to fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms; recording the URI afterwards means only this first
					// display is animated.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
