/*
 * Shows a horizontal bar of toggle buttons, each tied to a content panel that drops down below the
 * bar in one shared PopupWindow. addTabs wraps each content view in a RelativeLayout panel and
 * adds a button whose tag is that panel's index; replaceTab swaps one button and panel in place.
 * Clicking a button checks it, unchecks the one checked before, stores it in expandToggle and its
 * tag in currentIndex, and tells the OnTabSelectedListener. toggle then shows, switches or closes
 * the popup from that state, and panels whose child implements TabContent get onShow and onHide as
 * they appear and disappear.
 */
package com.teltazo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teltazo.android.R;

import java.util.ArrayList;

public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener   {

	/**屏幕宽*/
	private int screenWidth;
	/**屏幕高*/
	private int screenHeight;
	/**底部下拉框的集合*/
	private ArrayList contentLayouts = new ArrayList();
	/**button的集合*/
	private ArrayList tabButtons = new ArrayList();
	
	/**
	 * The tab button last selected by a click; toggle reads its checked state, so a tab must have
	 * been clicked before toggle runs.
	 */
	ToggleButton expandToggle;
	
	/**当前选中的BUTTON下标*/
	int currentIndex;
	private Context context;
	private final int baseIndex=0;
	/**
	 * Created by the first toggle and reused for every tab by swapping its content view.
	 */
	private PopupWindow popupWindow;

	OnTabSelectedListener listener;
	
	public ExpandTabView(Context context) {
		super(context);

		init(context);

	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 设置title
	 * 
	 * @param text
	 *            显示的文字
	 * @param position
	 *            每个title的位置
	 */
	public void setTitle(String text, int position) {

		if (position < tabButtons.size()) {

			((ToggleButton) tabButtons.get(position)).setText(text);
		}
	}

	public void setDefaultTitle(String text)
	{
	
	}
	
	public String getTitle(int position)
	{
		// Yields "" for a position past the last button or for a button with no text.
		return position < tabButtons.size() && ((ToggleButton) tabButtons.get(position)).getText()!=null
				?((ToggleButton) tabButtons.get(position)).getText().toString()
				:"";
	}
	
	/**
	 * 初始化tab栏和列表内容
	 * 
	 */
	public void addTabs(ArrayList tabTexts, ArrayList contentViews) {
		if (context == null) {
			return;
		}
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < contentViews.size(); i++) {

              RelativeLayout parentView = new RelativeLayout(context);
			// Each panel is 70% of the screen height, e.g. 1344 pixels on a 1920-pixel screen, and
			// the full width.
			int height = (int) (screenHeight * 0.7);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
			rlp.leftMargin=0;
			rlp.rightMargin = 0;
			parentView.removeAllViews();
			ToggleButton tButton;
			tButton = (ToggleButton) mInflater.inflate(R.layout.toggle_button, this, false);
			// A content view that already has a parent is skipped: it gets no panel and its button
			// is never added to the bar, so tab indexes count only accepted views.
			if (((View) contentViews.get(i)).getParent() == null) {
				parentView.addView((View) contentViews.get(i), rlp);
				contentLayouts.add(parentView);
				parentView.setTag(0);
				addView(tButton);
				TextView tv=new TextView(context);
				tv.setBackgroundResource(R.drawable.choosebar_line);
				// A 1-pixel divider goes after every tab except the one built for the last content
				// view.
				if(i<contentViews.size()-1)
				    addView(tv,new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT));
				
				tabButtons.add(tButton);
				// The tag is the panel's index, which skips views that got no panel.
				tButton.setTag(contentLayouts.size() - 1);
			}
			// Setting a listener makes the panel clickable, so taps on its empty area are taken by
			// the panel rather than passing through it.
			parentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			parentView.setBackgroundColor(context.getResources().getColor(
					R.color.popu_back_ground));
			
			tButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				    // ToggleButton flips its own checked state before this listener runs. A click
				    // on a new tab unchecks the old one and forces the new one checked; a repeat
				    // click on the current tab skips this block and keeps the flipped state, so it
				    // alternates between checked and unchecked.
				    if(expandToggle==null || expandToggle!=v){
				    	if(expandToggle!=null&&expandToggle.isChecked())
				    		expandToggle.setChecked(false);
				    	expandToggle=(ToggleButton)v;
				    	currentIndex=(Integer)v.getTag();
				    	if (!((ToggleButton) v).isChecked())
						    ((ToggleButton) v).setChecked(true);
				    }
					// The listener is told on every click, including repeat clicks on the current
					// tab.
					if (listener != null) {
						listener.onSelected((Integer) v.getTag());
					}

				}
			});

		}
	}
	
	/**
	 * 替换tab上的内容
	 * currentTabIndex 要替换的tab的索引
	 */
	public void replaceTab(int currentTabIndex, View contentView) {
		if (context == null) {
			return;
		}
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The button's position among all children, dividers included, is kept so the new button
        // goes back into the same slot.
        int buttonIndex = indexOfChild((View)tabButtons.get(currentTabIndex));
        removeView((View)tabButtons.get(currentTabIndex));
        tabButtons.remove(currentTabIndex);
		
		RelativeLayout parentView = new RelativeLayout(context);
		int height = (int) (screenHeight * 0.7);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
		rlp.leftMargin=0;
		rlp.rightMargin = 0;
		ToggleButton tButton;
		tButton = (ToggleButton) mInflater.inflate(R.layout.toggle_button, this, false);
		// The caller must pass a view with no parent, since this addView has no parent check as in
		// addTabs.
		parentView.addView(contentView, rlp);
		contentLayouts.remove(currentTabIndex);
		contentLayouts.add(currentTabIndex,parentView);
		parentView.setTag(0);
		addView(tButton, buttonIndex);
			
	tabButtons.add(currentTabIndex, tButton);
	// Here the tag is currentTabIndex itself, the same position used in tabButtons and
	// contentLayouts.
	tButton.setTag(currentTabIndex);
	
		parentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		parentView.setBackgroundColor(context.getResources().getColor(
				R.color.popu_back_ground));
		
		tButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    if(expandToggle==null || expandToggle!=v){
			    	if(expandToggle!=null&&expandToggle.isChecked())
			    		expandToggle.setChecked(false);
			    	expandToggle=(ToggleButton)v;
			    	currentIndex=(Integer)v.getTag();
			    	if (!((ToggleButton) v).isChecked())
					    ((ToggleButton) v).setChecked(true);
			    }
				if (listener != null) {
					listener.onSelected((Integer) v.getTag());
				}

			}
		});

		
	}

	/**
	 * 开启下拉列表
	 * 
	 */
	final void toggle() {
		if(popupWindow==null)
		{
		 
			
			// Sized to the full screen width and height, with the panel at currentIndex as its
			// first content.
			popupWindow=new PopupWindow((View) contentLayouts.get(currentIndex),screenWidth,screenHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			
		}
		 if(expandToggle.isChecked())
		   {
			  if(!popupWindow.isShowing()){
			    showPopup(currentIndex);
			  } else
			  {
			    // When another tab is checked while the popup shows, the old tab's panel is hidden and
			    // onDismiss reopens it with the new tab's panel.
			    View oldView=((RelativeLayout)popupWindow.getContentView()).getChildAt(0);
			    // Before switching, the old panel's TabContent is told it is hidden; the dismiss
			    // listener set next is cleared again in onDismiss, so only this dismissal reopens
			    // the popup.
			    if(oldView instanceof TabContent)
			    	((TabContent) oldView).onHide();
			    popupWindow.setOnDismissListener(this);
				popupWindow.dismiss();
			    
			   }
		   }
		 else if(popupWindow.isShowing())
		 {
			 // Closing because the tab is now unchecked also sends onHide to the current panel.
			 popupWindow.dismiss();
			 refreshCurrentTab();
			 
		 }
		 
	}

	
	private void showPopup(int currentIndex) {
		// onShow goes to the panel at the field currentIndex, which the parameter shadows; every
		// call in this class passes that same field.
		View oldView=((RelativeLayout)contentLayouts.get(this.currentIndex)).getChildAt(0);
		if(oldView instanceof TabContent)
			((TabContent) oldView).onShow();
		// The content view is replaced only when another tab's panel is wanted, then the popup
		// drops down directly below this bar with no offset.
		if(popupWindow.getContentView()!= contentLayouts.get(currentIndex))
		   popupWindow.setContentView((View) contentLayouts.get(currentIndex));
		popupWindow.showAsDropDown(this,0,0);
	}

	/**
	 * 关闭下拉列表，返回是否关闭了
	 */
	public boolean dismissPopup() {
		// Returns true only when an open popup was closed; the checked tab is then unchecked, so
		// the next click on it checks it again.
		boolean dismissed=false;
		if (popupWindow!=null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			refreshCurrentTab();
			dismissed=true;
			if(expandToggle!=null)
			  expandToggle.setChecked(false);
		}
		return dismissed;
	}

	private void refreshCurrentTab() {
		// Only the panel's child at position 0, the content view added by addTabs or replaceTab,
		// is checked for TabContent.
		View currentView=((RelativeLayout)contentLayouts.get(this.currentIndex)).getChildAt(0);
		if(currentView instanceof TabContent)
			((TabContent) currentView).onHide();
		
	}
	/**
	 * 初始化控件界面
	 */
	private void init(Context context) {
		this.context = context;
		// 获取屏幕显示宽度
		screenWidth = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// 获取屏幕显示高度
		screenHeight = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getHeight();
		
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener)
	{
		this.listener=listener;
	}
	// 被选中监听
	public interface OnTabSelectedListener {
		

		/**
		 * 选中某个TAB试触发
		 * 
		 * @param index
		 *            TAB的索引
		 */
		public void onSelected(int index);
	}
	

	@Override
	public void onDismiss() {
		// Runs after the dismissal started in toggle and reopens the popup with the newly selected
		// tab's panel; clearing the listener afterwards keeps later dismissals from reopening it.
		showPopup(currentIndex);
		popupWindow.setOnDismissListener(null);
	}

}
