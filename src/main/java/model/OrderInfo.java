/*
 * Copies four capitalised JSON keys as strings; an absent key gives an empty string, and
 * totalPrice is kept as text, not as a number.
 */
package model;

import org.json.JSONObject;

/**
 * 未付款订单
 */
public class OrderInfo {
	public String orderNo;
	public String addTime;
	public String totalPrice;
	public String address;

	public OrderInfo(JSONObject json) {
		orderNo = json.optString("OrderNo");
		addTime = json.optString("AddTime");
		totalPrice = json.optString("TotalPrice");
		address = json.optString("Address");
	}
}
