/*
 * Two no-argument callbacks that an implementor runs when its drop-down content is shown or
 * hidden.
 */
package com.teltazo.android.view;

/**
 * ExpandTabView 的下拉内容在显示和隐藏时得到通知
 */
public interface TabContent {
	void onShow();

	void onHide();
}
