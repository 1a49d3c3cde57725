/*
 * Lets a signed-in member change their password. The typed old password must match the one stored
 * in the "member" preferences, and the new password must be typed twice the same way; a
 * confirmation dialog then appears. On confirm, a progress dialog shows and a worker thread calls
 * resetpassd. The worker reports the outcome to the handler as a message code, and the handler
 * dismisses the progress dialog and shows a toast. On success the worker also clears the stored
 * member data, cancels the alarm, opens the login screen, sets MainActivity's logout flags and
 * finishes this screen.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.service.AlarmReceiver;
import com.teltazo.android.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码重置界面
 * */
public class ResetPassdword extends Activity{
	/**保存密码的sharepreference*/
	private SharedPreferences preference;
	/**配置人员代码*/
	private String storeid;
	/**登录密码*/
	private String passdworld;
	/**账号*/
	private String name;
	/**渠道id*/
	private String channelid;
	/**旧密码*/
	private EditText old_password;
	/**新密码*/
	private EditText new_passdword;
	/**再次输入密码*/
	private EditText again_passdword;
	/**重置密码*/
	private Button resetbtn;
	/**返回按钮*/
	private Button backBtn;
	/**进度条*/
	private ProgressDialog dialog;
	/**
	 * Created on the main thread, so worker threads post codes here to touch the UI: 4097 success,
	 * 4098 server refused, 4099 request threw, 4100 a new-password field is empty, 4101 the two
	 * entries differ.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs for every code, so validation codes sent while no progress dialog exists pass
			// through harmlessly; nulling it lets showdialog build a fresh one next time.
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			switch (msg.what) {
			case 4097:
				Toast.makeText(ResetPassdword.this, "密码重置成功，请从新登陆", Toast.LENGTH_SHORT).show();
				
				
				
				break;
			case 4098:
				Toast.makeText(ResetPassdword.this, "密码重置失败！请从新设置", Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				Toast.makeText(ResetPassdword.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case 4100:
				Toast.makeText(ResetPassdword.this, "新密码不能为空！请重新输入!", Toast.LENGTH_SHORT).show();	
				break;
			case 4101:
				Toast.makeText(ResetPassdword.this, "您2次输入密码有异，请重新输入!", Toast.LENGTH_SHORT).show();	
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpassdword);
		// Read once at creation; passdworld is both the value the typed old password is checked
		// against and the oldpwd sent to the server, and if the key is absent it is null, so
		// equals never matches and every attempt gets the old-password toast.
		preference = getSharedPreferences("member", Context.MODE_PRIVATE);
		 storeid = preference.getString("Storied", null);
		 passdworld = preference.getString("passdworld", null);
		 name = preference.getString("name", null);
		 channelid = preference.getString("channelid", null);
		old_password=(EditText)findViewById(R.id.old_password);
		new_passdword=(EditText)findViewById(R.id.new_password);
		again_passdword=(EditText)findViewById(R.id.again_password);
		resetbtn=(Button)findViewById(R.id.resetbtn);
		backBtn = (Button) findViewById(R.id.back_btn);
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		resetbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed old password is trimmed before comparison, while the two new entries
				// are compared as typed and resetpassd sends the new one trimmed.
				if(old_password.getText().toString().trim().equals(passdworld)){
					if(new_passdword.getText().length()==0){
						handler.sendEmptyMessage(4100);
					}else if(again_passdword.getText().length()==0){
						handler.sendEmptyMessage(4100);
					}else if(!(new_passdword.getText().toString().equals(again_passdword.getText().toString()))){
						handler.sendEmptyMessage(4101);
					}else{
						
					new AlertDialog.Builder(ResetPassdword.this)
					.setIcon(R.drawable.ic_detail_base)
//					设置标题
					.setTitle("密码重置确认")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Shown on the UI thread before the worker starts, so the handler's
							// dismiss finds it whatever code arrives.
							showdialog();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										// Kept off the main thread because it does a network
										// request; any exception from the request or from reading
										// the reply ends up as 4099.
										Boolean success = resetpassd();
										if(success){
											handler.sendEmptyMessage(4097);
//											清空sharepreference
											SharedPreferences preferences = getSharedPreferences( "member", MODE_PRIVATE);
											SharedPreferences.Editor editor = preferences.edit();
											// clear removes every key in "member", not only the
											// password, so the login screen starts with no saved
											// account; commit writes synchronously on this worker
											// thread.
											editor.clear();
											editor.commit();
											cancleRepeatTiming();
											Intent intent = new Intent(ResetPassdword.this, LoginActivity.class);
											startActivity(intent);
											MainActivity.isLoginOut = true;
											MainActivity.flag = true;
											finish();
										}else{
											handler.sendEmptyMessage(4098);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(4099);
									}
								}
							}).start();
							
							
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
					}
				}else{
					Toast.makeText(ResetPassdword.this, "您输入有误！请重新输入旧密码", Toast.LENGTH_SHORT).show();	
				}
				
			}
		});
		
	}
	/**
	 * Cancels by rebuilding a matching PendingIntent (same action, receiver class and request code
	 * 0); AlarmManager matches on these, so changing any of them here or where the alarm is set
	 * leaves it running.
	 */
	public void cancleRepeatTiming() {

		// 取消定时提醒

		Intent intent = new Intent("com.teltazo.android.alarm");
		intent.setClass(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

	}
	         /**
	          * 密码重置
	         * @return
			 * @throws Exception */
	public Boolean resetpassd() throws Exception {
		// Returns true only when the reply status equals SUCCESS ignoring case, false for any
		// other status; transport or parse failures propagate as exceptions that the caller maps
		// to 4099.
		String url="Handle/UserHandler.ashx";
		 Map<String,String> rawParams = new HashMap<String, String>();
		 rawParams.put("channel", channelid);
		 rawParams.put("account", name);
		 rawParams.put("method","editpwd");
		 rawParams.put("oldpwd", passdworld);
		 rawParams.put("newpwd", new_passdword.getText().toString().trim());
		 JsonDTO json = HttpUtil.postRequest(url, rawParams);
		// 取得返回值
		 if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {

			return true;
		}else{
			 return false;
		 }
	}
	/**
	 * 创建dialog
	 * */
	public void showdialog(){
		dialog = new ProgressDialog(this);
		// Not cancelable, so the back key cannot remove it; it stays up until the handler receives
		// an outcome code.
		dialog.setCancelable(false);
		dialog.setMessage("正在重置密码中，请稍候...");
		dialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly, and the super call below still runs with the same
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
