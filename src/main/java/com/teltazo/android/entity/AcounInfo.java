package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class AcounInfo {
	public String confirmsdate;
	public String confirmedate;
	public String status;
	public String key;
	public String amount;
	
	
	public AcounInfo(JSONObject jo){
		// Only the date part (first ten characters) of each confirm date is kept; a shorter value,
		// including a missing key that optString turns into "", makes substring throw.
		this.confirmsdate = JSONUtil.getString(jo.optString("confirmsdate").substring(0, 10));
		this.confirmedate = JSONUtil.getString(jo.optString("confirmedate").substring(0, 10));
		this.status = JSONUtil.getString(jo.optString("status"));
		this.key = JSONUtil.getString(jo.optString("key"));
		this.amount = JSONUtil.getString(jo.optString("amount"));
	}
}
