/*
 * Builds one order summary from a JSON object by copying four keys into strings. Unlike
 * SearchOrder, it reads the status from "status" and the amount from "orderprice".
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class AcountDetail {
	public String orderno;
	public String orderstatus;
	public String orderamount;
	public String addtime;
	
	public AcountDetail(JSONObject jo){
		this.orderno = JSONUtil.getString(jo.optString("orderno"));
		this.orderstatus = JSONUtil.getString(jo.optString("status"));
		this.orderamount = JSONUtil.getString(jo.optString("orderprice"));
		this.addtime=JSONUtil.getString(jo.optString("addtime"));
		
	}
}
