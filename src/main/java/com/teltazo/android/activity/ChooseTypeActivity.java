package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import adapter.TypeListAdapter;
import model.GoodsItem;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 选择分类页面
 */
public class ChooseTypeActivity extends Activity {
	List typeList;
	String typeName;
	ListView typeListView;
	TypeListAdapter typeAdapter;
	private Button backButton, nextButton;

	Handler handler = new ChooseTypeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chooseactivitytype_main);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadTypes();
	}

	private void loadTypes() {
		typeList = new ArrayList();
		new Thread(new TypeLoadTask(this)).start();
	}
	
	private void initViews() {
		typeListView = (ListView) findViewById(R.id.typelist);
		nextButton = (Button) findViewById(R.id.nextbtn);
		backButton = (Button) findViewById(R.id.back_btn);

		backButton.setOnClickListener(new BackClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	/**
	 * 取活动类型，结果交给 handler：1 成功，0 失败
	 */
	static class TypeLoadTask implements Runnable {
		private final ChooseTypeActivity a;

		TypeLoadTask(ChooseTypeActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			try {
				JsonDTO result = new JsonDTO(HttpUtil.Request(HttpUtil.BASE + "Activity/GetActivityType"));
				if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
					JSONArray array = (JSONArray) result.getData();
					for (int i = 0; i < array.length(); i++) {
						a.typeList.add(new GoodsItem(array.getJSONObject(i)));
					}
					a.handler.sendEmptyMessage(1);
					return;
				}
			} catch (Exception e) {
			}
			a.handler.sendEmptyMessage(0);
		}
	}

	static class ChooseTypeHandler extends Handler {
		private final ChooseTypeActivity a;

		ChooseTypeHandler(ChooseTypeActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(a, "活动类型加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			a.typeName = null;
			a.typeAdapter = new TypeListAdapter(a, a.typeList, R.color.choose_eara_item_press_color,
					R.drawable.choose_eara_item_selector);
			a.typeAdapter.setOnClickWorkItemListener(new TypeListAdapter.OnClickWorkItemListener() {
				@Override
				public void clickItem(GoodsItem item) {
					a.typeName = item.name;
				}
			});
			a.typeListView.setAdapter(a.typeAdapter);
		}
	}

	static class NextClickListener implements View.OnClickListener {
		private final ChooseTypeActivity a;

		NextClickListener(ChooseTypeActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			for (Object item : a.typeList) {
				if (((GoodsItem) item).name.equals(a.typeName)) {
					Intent intent = new Intent(a, AddActivity.class);
					intent.putExtra("activitytype", (GoodsItem) item);
					a.startActivity(intent);
					return;
				}
			}
			Toast.makeText(a, "请选择活动类型", Toast.LENGTH_SHORT).show();
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final ChooseTypeActivity a;

		BackClickListener(ChooseTypeActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.finish();
		}
	}
}
