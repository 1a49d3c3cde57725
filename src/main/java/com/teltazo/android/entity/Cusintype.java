/*
 * Holds a class name, id and checked string copied from JSON, reading the same three keys that
 * ClassTypeinfo reads.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Cusintype {
   public String  classname;
   public String  classid;
   public String  checked;
public Cusintype(JSONObject object){
	this.classname=JSONUtil.getString(object.optString("classname"));
	this.classid=JSONUtil.getString(object.optString("classid"));
	this.checked=JSONUtil.getString(object.optString("checked"));
}
}
