/*
 * Holds one line of an order read from JSON. The title comes from "goodname", the spec text from
 * "guigelist" and Real_Price from "amount", all kept as strings.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Goodslist {
	public String Goods_title;
	public String Quantity;
	public String Real_Price;
	public String Goods_guige;
	
	public Goodslist(JSONObject jo){
		this.Goods_title = JSONUtil.getString(jo.optString("goodname"));
		this.Quantity = JSONUtil.getString(jo.optString("quantity"));
		this.Goods_guige = JSONUtil.getString(jo.optString("guigelist"));
		this.Real_Price = JSONUtil.getString(jo.optString("amount"));
	}
}
