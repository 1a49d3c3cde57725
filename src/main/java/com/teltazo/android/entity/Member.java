/*
 * Holds a store binding read from JSON: channelid comes from "channel", Storied from "storeid",
 * storename from its own key, and storelocation from "cityname".
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Member {
	public String channelid;
	public String Storied;
	public String storename;
	public String storelocation;
    public Member(JSONObject jo){
    	this.channelid=JSONUtil.getString(jo.optString("channel"));
    	this.Storied=JSONUtil.getString(jo.optString("storeid"));
    	this.storename=JSONUtil.getString(jo.optString("storename"));
    	this.storelocation=JSONUtil.getString(jo.optString("cityname"));
    }
}
