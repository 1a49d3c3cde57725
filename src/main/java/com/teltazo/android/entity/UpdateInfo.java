/*
 * Holds a client update notice: a description, a numeric version and a download link.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class UpdateInfo {
	public String clientDescription;
	public double clientVersion;
	public String downloadURL;

	public UpdateInfo() {

	}

	public UpdateInfo(JSONObject jo) {
		this.clientDescription = JSONUtil.getString(jo
				.optString("clientDescription"));
		// A missing version becomes NaN, and any numeric comparison against NaN is false.
		this.clientVersion = jo.optDouble("clientVersion");
		this.downloadURL = JSONUtil.getString(jo.optString("downloadURL"));
	}
}
