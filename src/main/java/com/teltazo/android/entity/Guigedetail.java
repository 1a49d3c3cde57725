/*
 * Holds a sub-spec name and id, read from the keys "sguigename" and "sguigeid", which carry an
 * extra "s" prefix.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Guigedetail {
	public String sguigename;
	public String sguigeid;
	public Guigedetail(JSONObject jo){
		sguigename=JSONUtil.getString(jo.optString("sguigename"));
		sguigeid=JSONUtil.getString(jo.optString("sguigeid"));
	}

}
