/*
 * Holds a user's mobile number, name, two address lines and coordinates read from JSON. lng and
 * lat stay strings, so they need parsing before any numeric use.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class UserInfo {
	public String mobile;
	public String user;
	public String lng;
	public String lat;
	public String addr1;
	public String addr2;

	public UserInfo(JSONObject jo) {
		mobile=JSONUtil.getString(jo.optString("mobile"));
		user = JSONUtil.getString(jo.optString("user"));
		lng = JSONUtil.getString(jo.optString("lng"));
		lat = JSONUtil.getString(jo.optString("lat"));
		addr1 = JSONUtil.getString(jo.optString("addr1"));
		addr2 = JSONUtil.getString(jo.optString("addr2"));

	}
}
