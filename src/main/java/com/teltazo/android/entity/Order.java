/*
 * Maps an order JSON object onto public fields, mostly under other names: addtime becomes
 * OrderTime, user becomes Consignee, paytype becomes PayFs, disamount becomes Discount, remark
 * becomes OrderBz, and OrderType becomes Peisfs. Money values are kept as strings, not parsed.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Order {
	public String OrderNo;
	public String OrderTime;
	public String SendTime;
	public String UserAddr;
	public String Userphone;
	public String Consignee;
	public Double UserLng;
	public Double UserLat;
	public String OrderAmount;
	public String PayAmount;
	public String PayFs;
	public String ExpressFee;
	public String Discount;
	public String OrderReason;
	public String OrderBz;	
	public String Peisfs;
	public String StoreName;
	public String StoreAddr;
	public Double StoreLng;
	public Double StoreLat;
	public String StorePhone;

	public Order(JSONObject jo) {
       
		this.OrderNo = JSONUtil.getString(jo.optString("orderno"));
		this.OrderTime = JSONUtil.getString(jo.optString("addtime"));
		this.SendTime = JSONUtil.getString(jo.optString("sendtime"));	
		this.UserAddr = JSONUtil.getString(jo.optString("address"));
		this.Userphone = JSONUtil.getString(jo.optString("Userphone"));
		this.Consignee = JSONUtil.getString(jo.optString("user"));
		// optDouble gives NaN, boxed into the Double, when a coordinate key is missing, so the
		// user position is never null after construction.
		this.UserLng = jo.optDouble("UserLng");
		this.UserLat = jo.optDouble("UserLat");
		this.OrderAmount = JSONUtil.getString(jo.optString("orderamount"));
		this.PayAmount = JSONUtil.getString(jo.optString("payamount"));
		this.PayFs = JSONUtil.getString(jo.optString("paytype"));
		this.ExpressFee = JSONUtil.getString(jo.optString("ExpressFee"));
		this.Discount = JSONUtil.getString(jo.optString("disamount"));
		this.OrderReason = JSONUtil.getString(jo.optString("OrderReason"));
		this.OrderBz = JSONUtil.getString(jo.optString("remark"));
		this.Peisfs = JSONUtil.getString(jo.optString("OrderType"));
	}
}
