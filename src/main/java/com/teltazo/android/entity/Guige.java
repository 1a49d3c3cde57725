/*
 * Holds one spec option's name and id, read from the "guigename" and "guigeid" keys.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Guige {
	public String guigename;
    public String guigeid;
    public Guige(JSONObject jo){
    	this.guigename=JSONUtil.getString(jo.optString("guigename"));
    	this.guigeid=JSONUtil.getString(jo.optString("guigeid"));
    }
}
