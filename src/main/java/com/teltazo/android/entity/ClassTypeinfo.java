/*
 * Holds a class id, name and checked flag copied from JSON. The flag is kept as a string, not
 * parsed into a boolean.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class ClassTypeinfo {
	public String classid;
	public String classname;
	public String checked;
public ClassTypeinfo(JSONObject jo){
	classid=JSONUtil.getString(jo.optString("classid"));
	classname=JSONUtil.getString(jo.optString("classname"));
	checked=JSONUtil.getString(jo.optString("checked"));
}
}
