/*
 * Holds an area id and name, either read from JSON or passed in directly; a missing "areaID"
 * becomes 0.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class AreaInfo {
	public Integer areaID;
	public String areaName;
	public AreaInfo(){
		
	}
	public AreaInfo(JSONObject jo) {
		this.areaID = jo.optInt("areaID");

		this.areaName = JSONUtil.getString(jo.optString("areaName"));

	}
	/**
	 * Returns only the name, so any text rendering of the object shows the area name, or null if
	 * it was never set.
	 */
	@Override
	public String toString() {
		return areaName;
	}
	public AreaInfo(Integer areaID, String areaName) {
		super();
		this.areaID = areaID;
		this.areaName = areaName;
	}
	
	
	
}
