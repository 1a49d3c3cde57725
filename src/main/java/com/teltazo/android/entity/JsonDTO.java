/*
 * Wraps one server reply object. status and log become empty strings when absent. data is null
 * when it is missing or JSON null, and otherwise holds the raw object, array or value.
 */
package com.teltazo.android.entity;

import org.json.JSONObject;

/**
 * 服务器应答：status 为 "SUCCESS" 或其它，data 为对象、数组或文字，log 为说明
 */
public class JsonDTO {
	private String status;
	private Object data;
	private String log;

	public JsonDTO(JSONObject jo) {
		this.status = jo.optString("status");
		this.data = jo.isNull("data") ? null : jo.opt("data");
		this.log = jo.optString("log");
	}

	public String getStatus() {
		return status;
	}

	public Object getData() {
		return data;
	}

	public String getLog() {
		return log;
	}
}
