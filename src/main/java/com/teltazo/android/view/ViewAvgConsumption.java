/*
 * Shows, as a TabContent panel, the items cached in AreaCache.itemLists under areaKey through a
 * ChooseItemAdapter, with the first item preselected. initView copies each item's name, id and
 * value into parallel lists, and selectItem looks a name up in those lists to move the adapter's
 * selection.
 */
package com.teltazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import adapter.ChooseItemAdapter;

import com.teltazo.android.R;
import com.teltazo.android.util.AreaCache;

import java.util.ArrayList;
import java.util.List;

public class ViewAvgConsumption extends RelativeLayout implements TabContent{
	
	public interface OnItemClickListener{
		public void onItemClick(String itemName, int i);
	}
	
	/**
	 * The three lists share indexes: position i holds the name, id and value of cached item i.
	 */
	List itemNames = new ArrayList();
	List itemIds = new ArrayList();
	private List itemValues = new ArrayList();
	private String areaKey;
	/**列表对象*/
	private ListView listView;
	private ChooseItemAdapter adapter;
	
	OnItemClickListener listener;
	String statusLabel="订单状态";
	/**
	 * The constructors taking attrs leave areaKey unset, so initView reads the cache under a null
	 * key.
	 */
	public ViewAvgConsumption(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public ViewAvgConsumption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	public ViewAvgConsumption(Context context,String key) {
		super(context);
		this.areaKey=key;
		initView(context);
	}
	
	public String getStatusLabel(){
		return statusLabel;
	}
	
	/**初始化*/
	private void initView(Context context) {
		
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_statuse, this, true);
		listView = (ListView) findViewById(R.id.listView);
		
		for(int i=0;i<AreaCache.itemLists.get(areaKey).size();i++)
		{
			itemNames.add(AreaCache.itemLists.get(areaKey).get(i).name);
			itemIds.add(AreaCache.itemLists.get(areaKey).get(i).id);
			itemValues.add(AreaCache.itemLists.get(areaKey).get(i).value);
		}
		int colorResId=R.color.choose_eara_item_press_color;

		adapter = new ChooseItemAdapter(context,AreaCache.itemLists.get(areaKey), colorResId,
				   R.drawable.choose_eara_item_selector);
			
		// The first item starts selected before any selectItem call.
		adapter.setDefaultSelection(0);
		
		listView.setAdapter(adapter);

		adapter.setOnItemClickListener(new ItemSelectListener(this));
				
	}

	/**
	 * itemName must not be null; the first equal name wins, and a name not in the list leaves the
	 * selection unchanged.
	 */
	public void selectItem(String itemName)
	{
		for(int i=0;i<itemNames.size();i++)
			if(itemName.equals(itemNames.get(i))){
				adapter.setSelection(i);
				break;
			}
	}
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.listener=listener;
	}
	
	@Override
	public void onHide() {
		
	}
	@Override
	public void onShow() {
		
	}
	


}
