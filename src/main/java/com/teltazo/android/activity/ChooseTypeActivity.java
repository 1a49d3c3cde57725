/*
 * Lets the user pick an activity type from a server-supplied list and passes the chosen item on to
 * AddActivity. Each onResume starts a TypeLoadTask on a new thread. That task fills typeList and
 * posts 1 or 0 to ChooseTypeHandler. On 1 the handler builds a TypeListAdapter whose click
 * callback records the tapped name in typeName. NextClickListener looks that name up in typeList,
 * so the list must have loaded and an item must have been tapped before Next can open AddActivity.
 */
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
	/**
	 * Raw list of GoodsItem objects. It is replaced with a new empty list on each load and then
	 * filled by the background task.
	 */
	List typeList;
	/**
	 * Name of the tapped item. It stays null until the user taps one, and it is reset whenever a
	 * fresh adapter is built.
	 */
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
		// Loading here means every return to this screen fetches the types again and drops the
		// previous choice.
		loadTypes();
	}

	private void loadTypes() {
		// A new list is assigned before the thread starts, so a reload never appends to the items
		// from an earlier load.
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
		private final ChooseTypeActivity activity;

		TypeLoadTask(ChooseTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// Any exception on this path, whether from the network, the cast or the JSON,
				// falls through to the failure message at the end of run.
				JsonDTO result = new JsonDTO(HttpUtil.Request(HttpUtil.BASE + "Activity/GetActivityType"));
				if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
					JSONArray array = (JSONArray) result.getData();
					for (int i = 0; i < array.length(); i++) {
						activity.typeList.add(new GoodsItem(array.getJSONObject(i)));
					}
					// Success is reported only after every array element has been added, and the
					// return skips the failure message.
					activity.handler.sendEmptyMessage(1);
					return;
				}
			} catch (Exception e) {
			}
			activity.handler.sendEmptyMessage(0);
		}
	}

	static class ChooseTypeHandler extends Handler {
		private final ChooseTypeActivity activity;

		ChooseTypeHandler(ChooseTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(activity, "活动类型加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The choice is cleared because the new adapter starts with nothing tapped.
			activity.typeName = null;
			activity.typeAdapter = new TypeListAdapter(activity, activity.typeList, R.color.choose_eara_item_press_color,
					R.drawable.choose_eara_item_selector);
			activity.typeAdapter.setOnClickWorkItemListener(new TypeListAdapter.OnClickWorkItemListener() {
				@Override
				public void clickItem(GoodsItem item) {
					activity.typeName = item.name;
				}
			});
			activity.typeListView.setAdapter(activity.typeAdapter);
		}
	}

	static class NextClickListener implements View.OnClickListener {
		private final ChooseTypeActivity activity;

		NextClickListener(ChooseTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			for (Object item : activity.typeList) {
				// Matching is by name, so with duplicate names the first item in list order is
				// sent. A null typeName matches nothing, which leads to the prompt toast.
				if (((GoodsItem) item).name.equals(activity.typeName)) {
					Intent intent = new Intent(activity, AddActivity.class);
					intent.putExtra("activitytype", (GoodsItem) item);
					activity.startActivity(intent);
					return;
				}
			}
			Toast.makeText(activity, "请选择活动类型", Toast.LENGTH_SHORT).show();
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final ChooseTypeActivity activity;

		BackClickListener(ChooseTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
