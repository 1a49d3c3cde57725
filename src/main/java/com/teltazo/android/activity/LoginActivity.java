/*
 * Logs a store user in. After checking that name and password are not blank, it shows a blocking
 * dialog and calls userLogin on a background thread, which posts 4097 on success, 4098 for a
 * rejected login and 4099 when the call throws. On success, savaMemberLoginInfo sets up push
 * notifications and writes the member's channel, store, password and partnerID 1 into the "member"
 * preferences that FlashActivity and the goods list read, and then MainActivity opens. The last
 * name entered is kept in the separate "savname" file and fills the name field on the next visit.
 */
package com.teltazo.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.Member;
import com.teltazo.android.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText nameEdit, pswEdit;
	private Button loginBtn;
	private SharedPreferences saveMemberInfo, savename, setupPre;
	private SharedPreferences.Editor editor;
	private ImageView nameImage, pswImage;
	/**
	 * Filled by userLogin on the worker thread and read by savaMemberLoginInfo after the 4097
	 * reply.
	 */
	private Member member = null;
	private String nameStr, pswStr;
	private ProgressDialog dialog;
	private String resultStr = "", time;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// Stored before MainActivity starts, so the next screens can read the ids.
				savaMemberLoginInfo();
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing takes the login screen off the back stack.
				finish();
				break;
			case 4098:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(LoginActivity.this, "用户名或者密码错误，请从新输入", Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(LoginActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setupPre = getSharedPreferences("setup", MODE_PRIVATE);
		time = setupPre.getString("time", "1");

		nameImage = (ImageView) findViewById(R.id.name_image);
		pswImage = (ImageView) findViewById(R.id.psw_image);
		// Must run before the next line, which reads savename; with no saved name the field starts
		// empty.
		intViews();
		nameEdit.setText(savename.getString("memname", null));
		// The two focus listeners swap which icon shows as selected.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_login_user_selected));
					pswImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_login_psw));
				}
			}
		});
		pswEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_login_user));
					pswImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_login_psw_selected));
				}
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameStr = nameEdit.getText().toString().trim();
				pswStr = pswEdit.getText().toString().trim();
				// After trim, a name of only spaces counts as empty; toString never returns null.
				if (nameStr == null || nameStr.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入用户名!", Toast.LENGTH_SHORT).show();
				} else if (pswStr == null || pswStr.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
				} else {
					showdialog();
					new Thread(new Runnable() {
						public void run() {
							try {
								// Only the exact string "SUCCESS" leads to 4097, and any log text
								// or null leads to 4098.
								resultStr = userLogin(nameStr, pswStr);
								if (resultStr != null && resultStr.equals("SUCCESS")) {
									handler.sendEmptyMessage(4097);
								} else {
									handler.sendEmptyMessage(4098);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4099);
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void intViews() {
		nameEdit = (EditText) findViewById(R.id.name_text);
		pswEdit = (EditText) findViewById(R.id.psw_text);
		loginBtn = (Button) findViewById(R.id.login_btn);
		saveMemberInfo = getSharedPreferences("member", MODE_PRIVATE);
		// One editor is kept here and committed in savaMemberLoginInfo.
		editor = saveMemberInfo.edit();
		savename = getSharedPreferences("savname", MODE_PRIVATE);
	}

	/**
	 * 保存登陆信息
	 */
	private void savaMemberLoginInfo() {
		// Push registration and the custom notification layout, with auto-cancel, vibration, the
		// app icon and the raw sound "mm", are set up only after a successful login.
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				R.layout.notification_custom_builder, R.id.notification_icon, R.id.notification_title, R.id.notification_text);
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.table);
		cBuilder.setNotificationSound("android.resource://" + getPackageName() + "/raw/mm");
		PushManager.setNotificationBuilder(this, 1, cBuilder);
		editor.putString("passdworld", pswEdit.getText().toString().trim());
		editor.putString("name", nameEdit.getText().toString().trim());
		
		editor.putString("channelid", member.channelid);
		editor.putString("Storied", member.Storied);
		editor.putString("storename", member.storename);
		editor.putString("storelocation", member.storelocation);
		// FlashActivity skips the login screen when this value is above 0.
		editor.putInt("partnerID", 1);
		editor.putString("password", pswEdit.getText().toString().trim());
		// commit writes synchronously, so the values are saved before MainActivity starts.
		editor.commit();
		savename.edit().putString("memname", nameEdit.getText().toString().trim()).commit();
	}

	public void showdialog() {
		dialog = new ProgressDialog(this);
		// Not cancelable, so it stays up until the handler dismisses it on a reply.
		dialog.setCancelable(false);
		dialog.setMessage("正在登陆中，请稍候...");
		dialog.show();
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param password
	 */
	public String userLogin(String userName, String password) throws Exception {
		String url = "Handle/UserHandler.ashx";
		String loginResult;
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("account", userName);
		rawParams.put("pwd", password);
		rawParams.put("method", "login");
		JsonDTO result = HttpUtil.postRequest(url, rawParams);
		// On SUCCESS the data is cast to a JSONObject and parsed into member; otherwise the
		// server's log text is returned as the failure.
		if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
			JSONObject obj = (JSONObject) result.getData();
			if (obj != null) {
				member = new Member(obj);
			}
			// 没有会员数据不算登陆成功
			loginResult = member != null ? "SUCCESS" : result.getLog();
		} else {
			loginResult = result.getLog();
		}
		return loginResult;
	}

}
