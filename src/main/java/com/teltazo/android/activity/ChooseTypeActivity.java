package com.teltazo.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import adapter.TypeListAdapter;

import com.teltazo.android.R;

import java.util.ArrayList;
import java.util.List;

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

}
