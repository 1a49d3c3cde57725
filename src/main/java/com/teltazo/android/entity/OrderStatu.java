/*
 * Holds one status code and its description, read from "CODEITEM_ID" and "CODEITEM_DESC". The
 * no-argument constructor leaves both fields null.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class OrderStatu {
	public String statuID;
	public String statuName;

	public OrderStatu(JSONObject jo) {
		this.statuID = JSONUtil.getString(jo.optString("CODEITEM_ID"));
		this.statuName = JSONUtil.getString(jo.optString("CODEITEM_DESC"));
	}

	public OrderStatu() {

	}
}
