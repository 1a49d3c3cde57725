/*
 * Contract for views that play an effect when shown and when hidden.
 */
package com.teltazo.android.util;

public interface ViewBaseAction {

	/**
	 * 控件显示时加载效果
	 */
	public void show();

	/**
	 * 控件退出时加载效果
	 */
	public void hide();
	
}
