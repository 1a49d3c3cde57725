/*
 * Dishes awaiting review, shown with the same rows and list handling as SendorderListAdapter.
 */
package com.teltazo.android.adapter;

import android.content.Context;

/**
 * 待审核的菜品，行与菜品列表相同
 */
public class ShenhAdpter extends SendorderListAdapter {

	public ShenhAdpter(Context context) {
		super(context);
	}
}
