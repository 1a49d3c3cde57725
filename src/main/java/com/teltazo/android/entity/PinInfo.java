/*
 * Holds one review read from JSON. The score is turned into a float, and the other fields are kept
 * as strings.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class PinInfo {
	
	public float score;
	public String reviews;
	public String reviewid;
	public String delivery;
	public String user;
	public String reviewstime;
	public PinInfo(JSONObject jo){
		// The score text is parsed here, so a value that is not a valid float makes
		// Float.parseFloat, and therefore the whole constructor, throw.
		this.score=Float.parseFloat(JSONUtil.getString(jo.optString("score")));
		this.reviews=JSONUtil.getString(jo.optString("reviews"));
		this.reviewid=JSONUtil.getString(jo.optString("reviewid"));
		this.delivery=JSONUtil.getString(jo.optString("delivery"));
		this.user=JSONUtil.getString(jo.optString("user"));
		this.reviewstime=JSONUtil.getString(jo.optString("reviewstime"));
	}

}
