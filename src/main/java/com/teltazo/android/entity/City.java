/*
 * Holds a city name and id read from JSON. A missing "cityID" becomes 0, and the no-argument
 * constructor leaves both fields null.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class City {
	public String cityName;
	public Integer cityID;
	
	public City(JSONObject jo){
		this.cityName = JSONUtil.getString(jo.optString("cityName"));
		this.cityID = jo.optInt("cityID");
	}
	
	public City(){}
}
