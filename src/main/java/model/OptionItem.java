/*
 * Uses the same capitalised ID and Name keys; absent keys give 0 and an empty string.
 */
package model;

import org.json.JSONObject;

/**
 * 规格组里的一个选项
 */
public class OptionItem {
	public int id;
	public String name;

	public OptionItem(JSONObject json) {
		id = json.optInt("ID");
		name = json.optString("Name");
	}
}
