/*
 * Edits a store's address, phone, business hours and logo image. Current values come from the
 * "shopinfo" JSON array extra. A new logo is picked from the gallery or taken with the camera, and
 * both paths go through CropImageActivity, whose returned path becomes the upload file. Submit
 * checks the fields in a fixed order, then uploads them with the image as a form file on a worker
 * thread. The main-thread handler then picks one of two success messages by comparing the
 * submitted values with the loaded ones, and finishes. The popup's three handlers each dismiss the
 * popup that showWindow created, and only cancel also clears it.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.util.AsyncImageLoader;
import com.teltazo.android.util.AsyncImageLoader.ImageCallback;
import com.teltazo.android.util.FileUtil;
import com.teltazo.android.util.FormFile;
import com.teltazo.android.util.HttpUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopeditActivity extends Activity implements OnClickListener {
	/**
	 * isimage, isaddr and ismob keep the loaded logo file name, address and phone for the
	 * comparison in the 4097 case.
	 */
	private String isimage;
	private ImageView shop_image;
	private EditText shop_addr;
	private EditText shop_phone;
	private EditText shop_time;
	private Button tijiao;
	private RelativeLayout shopimg_layout;
	private Bitmap resultBitmap;
	private AsyncImageLoader imageLoader;
	private SharedPreferences preference;
	private String channelid;
	private String Storied;
	private Button shop_back;
	private String isaddr;
	private String ismob;
	private String shopinfo;
	private String logo;
	/**
	 * Path of the file to upload. An empty value blocks submit.
	 */
	private String imageFilePath;
	private String mobile;
	private String address;
	private String bussinesstime;
	// 选择图片
	private static final int FLAG_CHOOSE_IMG = 5;
	//拍照
	private static final int FLAG_CHOOSE_PHONE = 6; 
	// 修改头像
	private static final int FLAG_MODIFY_FINISH = 7;
	public static final String IMAGE_PATH = "tcwy";
	/**
	 * Static, so the name chosen in capturePhoto is still there when the camera result arrives in
	 * onActivityResult.
	 */
	private static String localTempImageFileName = "";
	// 照片存储的空间
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Resolves to tcwy/images/screenshots under external storage, and capturePhoto creates it when
	 * missing.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	private PopupWindow window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_edit);
		intiview();
		shopinfo = getIntent().getStringExtra("shopinfo");
		// Views must already be bound by intiview before intipage fills them. A missing extra
		// shows the network toast through code 4099, while malformed JSON is only printed.
		if (shopinfo != null && shopinfo.length() != 0) {
			try {
				intipage(new JSONArray(shopinfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(4099);
		}

	}

	private void intiview() {
		imageLoader = new AsyncImageLoader();
		preference = getSharedPreferences("member", MODE_PRIVATE);
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
		shopimg_layout = (RelativeLayout) findViewById(R.id.shopeditimg_layout);
		shopimg_layout.setOnClickListener(this);
		shop_addr = (EditText) findViewById(R.id.shop_addr);
		shop_phone = (EditText) findViewById(R.id.shop_editphone);
		shop_time = (EditText) findViewById(R.id.shop_edittime);
		tijiao = (Button) findViewById(R.id.tijiaobtn);
		tijiao.setOnClickListener(this);
		shop_back = (Button) findViewById(R.id.shop_back);
		shop_back.setOnClickListener(this);
		shop_image = (ImageView) findViewById(R.id.shop_editimage);

	}

	/**
	 * Every element overwrites the same fields and views, so the last element wins.
	 */
	private void intipage(JSONArray shopinfo) {
		for (int i = 0; i < shopinfo.length(); i++) {
			JSONObject jsonObject = shopinfo.optJSONObject(i);
			isaddr = jsonObject.optString("address");
			ismob = jsonObject.optString("tel");
			// lastIndexOf returns -1 when there is no slash, so the whole string is kept.
			isimage = jsonObject.optString("logo")
					.substring(jsonObject.optString("logo").lastIndexOf('/')+1);
			// For example, a logo ending in "img/logo.png" gives isimage "logo.png" and a path of
			// the external storage directory plus "/tcwy/logo.png". A name with any other
			// extension leaves the path empty, so submit demands a new image.
			if(isimage.endsWith(".jpg")||isimage.endsWith(".png")||isimage.endsWith(".jpeg")){
				imageFilePath = Environment.getExternalStorageDirectory().toString()+"/"+IMAGE_PATH+"/"+jsonObject.optString("logo")
						.substring(jsonObject.optString("logo").lastIndexOf('/')+1);
			}else{
				imageFilePath = "";
			}
			imageLoader.loadDrawable(jsonObject.optString("logo"),
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// 回调
							if (imageDrawable != null) {
								shop_image.setBackground(imageDrawable);
							} else {
								// A failed load falls back to the launcher icon.
								shop_image.setBackground(getResources().getDrawable(R.drawable.ic_launcher));
							}
						}
					});
			shop_phone.setText(jsonObject.optString("tel"));
			shop_time.setText(jsonObject.optString("busstime"));
			shop_addr.setText(jsonObject.optString("address"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_back:
			finish();
			break;
		case R.id.shopeditimg_layout:
			if(isSDExist()){
				showWindow();
			}else{
				Toast.makeText(this, "存储卡已拔出，不能上传图片!", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.tijiaobtn:

			address = shop_addr.getText().toString().trim();
			mobile = shop_phone.getText().toString().trim();
			bussinesstime = shop_time.getText().toString().trim();
			// Checks run in order: image, address, empty phone, then phone format. Business hours
			// are not checked.
			if (imageFilePath == null||imageFilePath.equals("")) {
				Toast.makeText(this, "请选择商户图片", Toast.LENGTH_LONG).show();
			} else if (address == null || address.equals("")) {
				Toast.makeText(this, "请填写商户地址", Toast.LENGTH_LONG).show();
			} else if (mobile.length() == 0) {
				Toast.makeText(this, "请填写商户电话", Toast.LENGTH_LONG).show();
			} else if (!isMobilePhoneNumber(mobile)) {
				Toast.makeText(this, "电话填写有误，请重新填写", Toast.LENGTH_LONG).show();
			} else {
				MainActivity.startProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							File imageFile = new File(imageFilePath);
							// The file goes in the form field "logo", and its path is also sent as
							// the "logo" parameter.
							FormFile formfile = new FormFile(imageFile.getName(),imageFile, "logo","application/octet-stream");
							upload(formfile);
						} catch (Exception e) {
							handler.sendEmptyMessage(4099);
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void upload(FormFile formfile) throws Exception {
		boolean result = true;
		String url = "Handle/StoreHandler.ashx";
		Map<String, String> rawParams = new HashMap<String,String>();
		rawParams.put("channel", channelid);
		rawParams.put("storeid", Storied);
		rawParams.put("address", address);
		rawParams.put("method", "editstore");
		rawParams.put("mobile", mobile);
		rawParams.put("bussinesstime", bussinesstime);
		rawParams.put("logo", imageFilePath);
		result = FileUtil.post(HttpUtil.BASE + url, rawParams, formfile);
		if(result){
			handler.sendEmptyMessage(4097);
		}else{
			handler.sendEmptyMessage(4098);
		}
	}
	
	

	/**
	 * For example, "13812345678" and "010-12345678" match, but "12345678901" fails because its
	 * second digit is 2.
	 */
	public boolean isMobilePhoneNumber(String phoneNumber) {
		// 手机号（1 加 3-9 开头共 11 位）或带区号的座机
		String MOBILE = "^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$";
		return phoneNumber.matches(MOBILE);
	}

	/**
	 * Built on the activity's thread, so toasts and finish run there, and every code first stops
	 * the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity.stopProgressDialog();
			switch (msg.what) {
			case 4099:
				Toast.makeText(ShopeditActivity.this, "请检查网络连接!",
						Toast.LENGTH_LONG).show();
				break;
			case 4098:
				Toast.makeText(ShopeditActivity.this, "提交失败!",
						Toast.LENGTH_LONG).show();
				break;
			case 4097:
				// Without loaded store info the three are null and count as changed.
				if(imageFilePath.substring(imageFilePath.lastIndexOf('/')+1).equals(isimage) &&
						shop_addr.getText().toString().trim().equals(isaddr)&&shop_phone.getText().toString().trim().equals(ismob)){
					Toast.makeText(ShopeditActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ShopeditActivity.this, "提交成功！正在审核!", Toast.LENGTH_LONG).show();
				}
				finish();
				break;

			default:
				break;
			}
		}
	};

	private boolean isSDExist() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	// 选择头像
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A URI with an authority is resolved through its media DATA column, while one without
			// is treated as a file path directly. A null intent is ignored.
			if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// No row or no DATA column counts as not found too.
						if (null == cursor || !cursor.moveToFirst()
								|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
							if (null != cursor) {
								cursor.close();
							}
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						Intent intent = new Intent(ShopeditActivity.this,
								CropImageActivity.class);
						intent.putExtra("path", path);
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
					} else {
						Intent intent = new Intent(ShopeditActivity.this,
								CropImageActivity.class);
						intent.putExtra("path", uri.getPath());
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
					}
				}
			} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
				// Rebuilds the same file that capturePhoto passed to the camera, then asks the
				// crop screen to treat it as a captured photo.
				File f = new File(FILE_PIC_SCREENSHOT+"/",localTempImageFileName);
				Intent intent = new Intent(ShopeditActivity.this, CropImageActivity.class);
				intent.putExtra("path", f.getAbsolutePath());
				intent.putExtra("isCapturePhoto", true);
				startActivityForResult(intent, FLAG_MODIFY_FINISH);
			} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
				// The cropped path replaces imageFilePath, so it is what submit uploads.
				imageFilePath = data.getStringExtra("path");
				resultBitmap = BitmapFactory.decodeFile(imageFilePath);
				BitmapDrawable bd = new BitmapDrawable(resultBitmap);
				shop_image.setBackgroundDrawable(bd);
			}
		}
		public void showWindow(){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflate = inflater.inflate(R.layout.imagechoose, null);
			// 已关闭的弹窗需要重新创建并显示
			if (window == null || !window.isShowing()) {
				window = new PopupWindow(inflate, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				window.setAnimationStyle(R.style.AnimBottom);
				window.setFocusable(false);
				window.setTouchable(true);
				window.setOutsideTouchable(false);
				window.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
			} else {
				// An open popup is only refreshed, not recreated.
				window.update();
			}
		}
		public void capturePhoto(View v) {
			// 判断内存卡是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					// 文件名
					localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
					File filePath = FILE_PIC_SCREENSHOT;
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					//调用系统相机Intent
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
					// If no camera app handles the intent, the exception is swallowed and the
					// popup stays open.
					window.dismiss();
				} catch (ActivityNotFoundException e) {
				}
			}
		}
		public void pickPhotoFromLocal(View v) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent,FLAG_CHOOSE_IMG);
			window.dismiss();
		}
		public void cancel (View v){
			window.dismiss();
			// Clearing the field makes the next showWindow build a fresh popup.
			window = null;
		}
}
