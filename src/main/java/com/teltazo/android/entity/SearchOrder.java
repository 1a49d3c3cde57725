/*
 * Holds one order summary from search results by copying four same-named keys into strings.
 * AcountDetail fills the same fields but reads "status" and "orderprice" instead.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class SearchOrder {
	public String orderno;
	public String orderstatus;
	public String orderamount;
	public String addtime;
	
	public SearchOrder(JSONObject jo){
		this.orderno = JSONUtil.getString(jo.optString("orderno"));
		this.orderstatus = JSONUtil.getString(jo.optString("orderstatus"));
		this.orderamount = JSONUtil.getString(jo.optString("orderamount"));
		this.addtime = JSONUtil.getString(jo.optString("addtime"));
	}
}
