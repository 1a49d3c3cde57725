/*
 * Holds a named place whose "location" value is itself JSON text. The constructor keeps that raw
 * text, then parses it a second time to get lat and lng.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Addrssinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public Double lat;
	public Double lng;
	public String location;

	public Addrssinfo(JSONObject jo) {
		this.name = JSONUtil.getString(jo.optString("name"));
		this.location = JSONUtil.getString(jo.optString("location"));
		JSONObject locationObject;
		// If the location text is not a JSON object, the JSONException is caught and printed, and
		// lat and lng stay null while name and location are kept.
		try {
			locationObject = new JSONObject(this.location);
			// optDouble gives NaN, boxed into the Double, when the key is missing or not numeric.
			this.lat = locationObject.optDouble("lat");
			this.lng = locationObject.optDouble("lng");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

}
