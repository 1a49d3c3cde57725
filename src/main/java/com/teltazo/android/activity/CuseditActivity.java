/*
 * Edits an existing goods record passed in the "goodinfo" extra and posts the changes to
 * Goods/GoodsSave. It first fills the form from that record. The user can replace the picture by
 * camera or gallery; onActivityResult chains either result into CropImageActivity and stores the
 * cropped file path in goodImg. Submit snapshots the fields and uploads them with that file on a
 * worker thread. The worker reports 4097 or 4098 to CuseditHandler, which closes the progress
 * dialog and shows the outcome. Both the back key and the back button ask for confirmation first.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import model.GoodsInfo;

import com.teltazo.android.R;
import com.teltazo.android.util.AsyncImageLoader;
import com.teltazo.android.util.FileUtil;
import com.teltazo.android.util.FormFile;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CuseditActivity extends Activity {

	public static final String APP_NAME = "tcwy";

	/**
	 * These paths are resolved once, when the class loads. Camera photos are written to
	 * images/screenshots inside the APP_NAME folder on external storage.
	 */
	public static final File externalStorageDir = Environment
			.getExternalStorageDirectory();
	public static final File appDir = new File(externalStorageDir, APP_NAME);
	public static final File screenshotsDir = new File(appDir,
			"images/screenshots");

	/**
	 * Request codes that onActivityResult uses to tell the three returning screens apart.
	 */
	private static final int REQUEST_PICK = 5;
	private static final int REQUEST_CAPTURE = 6;
	private static final int REQUEST_CROP = 7;

	/**
	 * Static, so the name chosen before the camera starts is still available in onActivityResult.
	 * There it is used to rebuild the photo's path.
	 */
	private static String capturedFileName = "";

	private ImageButton backButton;
	ImageView uploadImage;
	EditText nameInput, priceInput, markPriceInput, activityPriceInput,
			stockInput;
	private Button okButton;
	private Bitmap bitmap;
	private String imageFileName, tempText, tempText2;;
	/**
	 * Static, so capturePhoto, pickPhotoFromLocal and cancel all reach the one popup. They
	 * dereference it directly, so they expect it to be showing.
	 */
	public static PopupWindow popupWindow;
	ProgressDialog progressDialog;

	private RadioGroup onlineGroup, recommendGroup;
	/**
	 * Mirror the two radio groups: child 0 maps to true and child 1 to false. They are sent as
	 * "true" or "false" strings.
	 */
	Boolean online = false, recommended = false;
	private TextView typeView, specView;
	private AsyncImageLoader imageDownloader;
	private String goodsType;

	/**
	 * Trimmed form values captured on submit, plus goodImg, the local path of the image file that
	 * gets uploaded.
	 */
	String marketPrice, activePrice, stockNum, goodsName, goodsPrice, goodImg;
	private GoodsInfo goodsInfo;

	Handler messageHandler = new CuseditHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cusedit_main);
		// Both extras are needed to fill the form. Without either one, only a toast appears, yet
		// the listeners are still bound.
		goodsType = getIntent().getStringExtra("type");
		goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodinfo");
		initViews();

		bindListeners();

		if (goodsInfo != null && goodsType != null) {
			fillGoodsInfo();
		} else {
			Toast.makeText(CuseditActivity.this, "编辑异常！请重新编辑",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态弹窗不再留住这个界面
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void initViews() {
		imageDownloader = new AsyncImageLoader();
		onlineGroup = (RadioGroup) findViewById(R.id.radiogroup);
		onlineGroup.setOnCheckedChangeListener(new OnlineGroupCheckListener(this));
		recommendGroup = (RadioGroup) findViewById(R.id.radiogroup2);
		recommendGroup
				.setOnCheckedChangeListener(new RecommendGroupCheckListener(this));
		uploadImage = (ImageView) findViewById(R.id.upload_image);
		nameInput = (EditText) findViewById(R.id.upload_name);
		priceInput = (EditText) findViewById(R.id.upload_price);
		markPriceInput = (EditText) findViewById(R.id.mark_price);
		activityPriceInput = (EditText) findViewById(R.id.acty_price);
		typeView = (TextView) findViewById(R.id.cus_type);
		specView = (TextView) findViewById(R.id.cus_guige);
		stockInput = (EditText) findViewById(R.id.cus_num);
		okButton = (Button) findViewById(R.id.upload_ok);
		backButton = (ImageButton) findViewById(R.id.upload_back);
	}

	private void fillGoodsInfo() {
		// Takes the text after the last '/'. For example, "upload/goods/a1.jpg" gives "a1.jpg",
		// and goodImg becomes the external storage path followed by "/tcwy/a1.jpg".
		imageFileName = goodsInfo.imagePath
				.substring(goodsInfo.imagePath.lastIndexOf('/') + 1);
		if (imageFileName.endsWith(".jpg") || imageFileName.endsWith(".png")
				|| imageFileName.endsWith(".jpeg")) {
			goodImg = Environment.getExternalStorageDirectory().toString()
					+ "/" + APP_NAME
					+ "/"
					+ goodsInfo.imagePath.substring(goodsInfo.imagePath.lastIndexOf('/') + 1);
		} else {
			// When there is no jpg, png or jpeg suffix, goodImg is empty until a new picture is
			// cropped. Submit builds its upload file from this value.
			goodImg = "";
		}

		// The current server picture is loaded asynchronously. The callback replaces the
		// background only when a drawable actually arrives.
		imageDownloader.loadDrawable(HttpUtil.BASE + goodsInfo.imagePath,
				new ImageDownloadCallback(this));

		nameInput.setText(goodsInfo.goodsName);
		priceInput.setText(goodsInfo.goodsPrice);
		markPriceInput.setText(goodsInfo.marketPrice);
		activityPriceInput.setText(goodsInfo.activePrice);
		typeView.setText(goodsType);
		specView.setText(goodsInfo.specName);
		stockInput.setText(goodsInfo.stockNum);
		if (goodsInfo.online) {
			// check() fires the group listener, which would set the same flag. The flags are also
			// set directly so they are right regardless.
			onlineGroup.check(onlineGroup.getChildAt(0).getId());
			online = true;
		} else {
			onlineGroup.check(onlineGroup.getChildAt(1).getId());
			online = false;
		}
		if (goodsInfo.recommended) {
			recommendGroup.check(recommendGroup.getChildAt(0).getId());
			recommended = true;
		} else {
			recommendGroup.check(recommendGroup.getChildAt(1).getId());
			recommended = false;
		}
	}

	private void bindListeners() {
		uploadImage.setOnClickListener(new UploadImageClickListener(this));
		okButton.setOnClickListener(new SubmitClickListener(this));

		backButton.setOnClickListener(new CuseditBackClickListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving this way always goes through the confirmation
		// dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the worker thread. Its result reaches the UI only as a message to messageHandler.
	 */
	private void submitGoods(FormFile filePart)
			throws Exception {
		String url = HttpUtil.BASE + "api/" + "Goods/GoodsSave";

		Map params = new HashMap();
		// storeGoodsId identifies which existing record the server updates.
		params.put("StoreGoodsID", goodsInfo.storeGoodsId);
		params.put("GoodsPrice", goodsPrice);
		params.put("GoodsName", goodsName);
		params.put("GoodImg", goodImg);
		params.put("MarketPrice", marketPrice);
		params.put("ActivePrice", activePrice);
		// An empty or missing stock field is sent as "0" instead of an empty value.
		if (StringUtils.isEmpty(stockNum)) {
			params.put("StockNum", "0");
		} else {
			params.put("StockNum", stockNum);
		}
		params.put("IsRecom", String.valueOf(recommended));
		params.put("IsOnline", String.valueOf(online));

		// The boolean from FileUtil.post picks 4097 or 4098. An exception from post propagates to
		// the caller, which also sends 4098.
		if (FileUtil.post(url, params, filePart)) {
			messageHandler.sendEmptyMessage(4097);
		} else {
			messageHandler.sendEmptyMessage(4098);
		}
	}

	/**
	 * Posts a single file under the "image" part with no other fields. Exceptions are only
	 * printed, so the caller learns nothing about the outcome.
	 */
	public void uploadImageFile(File file, String uploadUrl) {
		Map paramas = new HashMap();
		FormFile filePart;
		try {
			filePart = new FormFile(file.getName(), file, "image",
					"application/octet-stream");
			FileUtil.post(uploadUrl, paramas, filePart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showImageChooser(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.imagechoose, null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);// 设置弹窗口可触摸
		popupWindow.setOutsideTouchable(true);// 设置点击其它PoPuWindow消失
		// The transparent background and outside-touchable setting let a touch outside close the
		// popup. The 0.5 alpha dims the activity until ImageChooserDismissListener restores it to
		// 1.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		setWindowAlpha(0.5f);
		popupWindow.setOnDismissListener(new ImageChooserDismissListener(this));
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		messageHandler.sendEmptyMessage(1002);
	}

	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	public void capturePhoto(View view) {
		// Nothing happens unless external storage is mounted. The name is the current time in
		// milliseconds plus ".png", for example "123456.png".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				capturedFileName = String.valueOf(new Date().getTime())
						+ ".png";
				File dir = screenshotsDir;
				// Creates the screenshots folder on first use so the camera has somewhere to
				// write.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(dir, capturedFileName);
				Uri photoUri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file. That is why the
				// capture result is read back from the file by name rather than from the returned
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, REQUEST_CAPTURE);
				// If no camera app handles the intent, the exception is ignored and the popup
				// stays open.
				popupWindow.dismiss();
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	public void pickPhotoFromLocal(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
		popupWindow.dismiss();
	}

	public void cancel(View view) {
		popupWindow.dismiss();
		popupWindow = null;
	}

	// 判断SDCard是否存在
	final boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) // 选择本地照片成功返回后
		{
			if (data != null) {
				Uri pickedUri = data.getData();
				// A URI without an authority is treated as a plain file path and used directly.
				// Other URIs are resolved through the MediaStore DATA column.
				if (TextUtils.isEmpty(pickedUri.getAuthority())) {
					String path = pickedUri.getPath();
					Intent cropIntent = new Intent(this,
							CropImageActivity.class);
					cropIntent.putExtra("path", path);
					startActivityForResult(cropIntent, REQUEST_CROP);
				} else {
					Cursor cursor = this.getContentResolver().query(pickedUri,
							new String[] { Media.DATA }, null, null, null);

					// 没有行或没有 DATA 列也算没找到
					if (cursor == null || !cursor.moveToFirst()
							|| cursor.getColumnIndex(Media.DATA) < 0) {
						if (cursor != null) {
							cursor.close();
						}
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					String path = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					// The cursor is closed on both the found and not-found paths.
					cursor.close();

					Intent cropIntent = new Intent(this,
							CropImageActivity.class);
					cropIntent.putExtra("path", path);
					startActivityForResult(cropIntent, REQUEST_CROP);
				}

			}
		} else if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) // 照相成功返回后
		{
			// The path is rebuilt from the static capturedFileName. isCapturePhoto tells the crop
			// screen that the source came from the camera.
			File file = new File(screenshotsDir, capturedFileName);
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("path", file.getAbsolutePath());
			cropIntent.putExtra("isCapturePhoto", true);
			startActivityForResult(cropIntent, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
			// The crop screen returns its output file in "path". goodImg then points at the
			// cropped file, which is what SubmitClickListener uploads.
			goodImg = data.getStringExtra("path");
			bitmap = BitmapFactory.decodeFile(goodImg);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			uploadImage.setBackgroundDrawable(drawable);
		}
	}

	public void showProgress() {
		progressDialog = new ProgressDialog(CuseditActivity.this);
		// Not cancelable, so the user cannot dismiss it while the upload runs. Only CuseditHandler
		// closes it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在提交中，请稍候...");
		progressDialog.show();
	}

	final void showExitConfirm() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.exitalterdilgo,
				null);
		TextView exitContext = (TextView) view.findViewById(R.id.exitcontext);
		exitContext.setText("尚有未保存的信息，是否退出");
		TextView exitTitle = (TextView) view.findViewById(R.id.exittitle);
		exitTitle.setText("退出上传");
		Button canelBtn = (Button) view.findViewById(R.id.cancelexit_btn);
		Button exitBtn = (Button) view.findViewById(R.id.exit_btn);
		dialog.setContentView(view);
		// Not cancelable, so only the dialog's two buttons can close it.
		dialog.setCancelable(false);
		dialog.show();
		canelBtn.setOnClickListener(new ExitCancelClickListener(this, dialog));
		exitBtn.setOnClickListener(new ExitConfirmClickListener(this));

	}

	public void showMessageDialog(String message) {
		final Dialog dialog = new Dialog(CuseditActivity.this,
				R.style.FullHeightDialog);
		View view = LayoutInflater.from(CuseditActivity.this).inflate(
				R.layout.custmtoast, null);
		TextView textMessage = (TextView) view.findViewById(R.id.textmessage);
		Button isOk = (Button) view.findViewById(R.id.isok);
		textMessage.setText(message);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		isOk.setOnClickListener(new MessageOkClickListener(this, dialog));

	}

	/**
	 * Runs on the main thread. Both handled cases dismiss progressDialog, which showProgress
	 * created before the worker started. Any other message code is ignored.
	 */
	static class CuseditHandler extends Handler {
		private CuseditActivity activity;

		CuseditHandler(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097:
				activity.progressDialog.dismiss();
				activity.showMessageDialog("商品保存成功！");
				break;
			case 4098:
				activity.progressDialog.dismiss();
				activity.showMessageDialog("商品保存失败，请重试！");
				break;
			}
		}
	}

	static class OnlineGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
		private CuseditActivity activity;

		OnlineGroupCheckListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// True only when the first child is the checked one.
			activity.online = checkedId == group.getChildAt(0).getId();
		}
	}

	static class RecommendGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
		private CuseditActivity activity;

		RecommendGroupCheckListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			activity.recommended = checkedId == group.getChildAt(0).getId();
		}
	}

	static class ImageDownloadCallback implements AsyncImageLoader.ImageCallback {
		private CuseditActivity activity;

		ImageDownloadCallback(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			if (imageDrawable != null) {
				activity.uploadImage.setBackgroundDrawable(imageDrawable);
			}
		}
	}

	static class UploadImageClickListener implements View.OnClickListener {
		private CuseditActivity activity;

		UploadImageClickListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.isExternalStorageMounted()) {
				activity.showImageChooser(activity);
			} else {
				Toast.makeText(activity, "存储卡已拔出，不能上传图片!", Toast.LENGTH_LONG).show();
			}
		}
	}

	static class ImageChooserDismissListener implements PopupWindow.OnDismissListener {
		private CuseditActivity activity;

		ImageChooserDismissListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {
			activity.setWindowAlpha(1f);
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		private CuseditActivity activity;

		SubmitClickListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Values are read here on the main thread before the worker starts, so the upload uses
			// the form as it was at the moment of the click.
			activity.goodsName = activity.nameInput.getText().toString().trim();
			activity.goodsPrice = activity.priceInput.getText().toString().trim();
			activity.marketPrice = activity.markPriceInput.getText().toString().trim();
			activity.activePrice = activity.activityPriceInput.getText().toString().trim();
			activity.stockNum = activity.stockInput.getText().toString().trim();
			activity.showProgress();
			new Thread() {
				public void run() {
					try {
						// The file comes from goodImg. Any exception while building or sending the
						// request is reported as 4098.
						File file = new File(activity.goodImg);
						activity.submitGoods(new FormFile(file.getName(), file, "image",
								"application/octet-stream"));
					} catch (Exception e) {
						activity.messageHandler.sendEmptyMessage(4098);
					}
				}
			}.start();
		}
	}

	static class CuseditBackClickListener implements View.OnClickListener {
		private CuseditActivity activity;

		CuseditBackClickListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showExitConfirm();
		}
	}

	static class ExitCancelClickListener implements View.OnClickListener {
		private Dialog dialog;

		/**
		 * The activity argument is ignored. Only the dialog is kept, to be dismissed on click.
		 */
		ExitCancelClickListener(CuseditActivity activity, Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	static class ExitConfirmClickListener implements View.OnClickListener {
		private CuseditActivity activity;

		ExitConfirmClickListener(CuseditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 关闭提示框，与取消退出相同 */
	static class MessageOkClickListener extends ExitCancelClickListener {
		MessageOkClickListener(CuseditActivity activity, Dialog dialog) {
			super(activity, dialog);
		}
	}

}
