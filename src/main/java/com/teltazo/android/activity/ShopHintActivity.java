/*
 * Lets the user edit a store's notice text and post it to the server. onCreate reads the current
 * text from the launching intent's "FriendlyWords" extra and shows it as the edit box hint, and
 * initViews loads the channel and store ids from the "member" preferences. A save click runs
 * submit, which checks the input, opens a progress dialog and starts SaveNoticeTask on a new
 * thread. That task calls saveNotice and sends 1 or 0 to RemindHandler, which closes the dialog,
 * shows a toast and finishes the activity on success.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopHintActivity extends Activity{

	private ImageButton backButton;
	private EditText hintEdit;
	private Button saveButton;
	private String friendlyWords;
	private SharedPreferences prefs;
	private String channelId;
    private String storeId;
    /**
     * Built with no Looper argument while the activity is constructed, so it handles messages on
     * that thread; this is how the worker thread's result gets back to the UI.
     */
    final android.os.Handler handler = new RemindHandler(this);
    
	 @Override
	protected void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_hint);
		Intent intent=getIntent();
		friendlyWords=intent.getStringExtra("FriendlyWords");
		// Must come before setHint, because hintEdit is only assigned inside initViews.
		initViews();
	    hintEdit.setHint(friendlyWords);
	}

	 //初始化控件
	private void initViews(){
		
		 backButton=(ImageButton)findViewById(R.id.brc_back);
		 backButton.setOnClickListener(new BackClickListener(this));
		 hintEdit=(EditText)findViewById(R.id.hintcontext);
		 saveButton=(Button)findViewById(R.id.hintsave_btn);
		 saveButton.setOnClickListener(new SaveClickListener(this));
		 prefs=getSharedPreferences("member", MODE_PRIVATE);
	     channelId = prefs.getString("channelid", null);
	     // Either id stays null when its key is absent from the preferences, and that null is put
	     // into the request parameters as is.
	     storeId=prefs.getString("Storied", null);
	}
	
	
	final  void submit() {
		// 提交
		String msg = hintEdit.getText().toString().trim();
		// Trimming first means input of only spaces is rejected too, and returning before
		// startProgressDialog leaves no dialog open with no task to close it.
		if (msg.equals("")) {
			Toast.makeText(this, "请填写温馨提示后提交！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		MainActivity.startProgressDialog(this);
		new Thread(new SaveNoticeTask(this)).start();
	}
	
	/**
	 * Posts a getremind request for this channel and store and returns the response data as a
	 * string when the status matches SUCCESS ignoring case, otherwise null; exceptions from
	 * HttpUtil.postRequest propagate to the caller.
	 */
	public String fetchRemind() throws Exception{
		String remind = null;
		Map<String, String> params = new HashMap<String, String>();
        params.put("channel", channelId);
        params.put("storeid", storeId);
        params.put("method", "getremind");
        JsonDTO result = HttpUtil.postRequest("Handle/StoreHandler.ashx", params);
        if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
            remind = (String) result.getData();
            }
		return remind;
		
	}
	
	/**
	 * Sends the trimmed edit text as Notice for this store and returns true only for a SUCCESS
	 * status, compared ignoring case; with the constant on the left, a null status yields false
	 * rather than an exception.
	 */
	public Boolean saveNotice() throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("StoreID",storeId);
		params.put("Notice", hintEdit.getText().toString().trim());

		JsonDTO result = HttpUtil.postRequest("Store/EditNotice",
				params);
		if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
			return true;

		} else {
			return false;
		}

	}
	
	/**
	 * 保存温馨提示，结果交给 handler：1 成功，0 失败
	 */
	static class SaveNoticeTask implements Runnable {
		private final ShopHintActivity activity;

		SaveNoticeTask(ShopHintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			boolean ok;
			// Any Exception from the request counts as failure, so the handler still receives a
			// message and the progress dialog is still closed.
			try {
				ok = activity.saveNotice();
			} catch (Exception e) {
				ok = false;
			}
			activity.handler.sendEmptyMessage(ok ? 1 : 0);
		}
	}

	static class RemindHandler extends android.os.Handler {
		private final ShopHintActivity activity;

		RemindHandler(ShopHintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity.stopProgressDialog();
			// On failure the activity stays open with the typed text, so the user can try again.
			if (msg.what == 1) {
				Toast.makeText(activity, "温馨提示修改成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity, "温馨提示修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class SaveClickListener implements View.OnClickListener {
		private final ShopHintActivity activity;

		SaveClickListener(ShopHintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submit();
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final ShopHintActivity activity;

		BackClickListener(ShopHintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
