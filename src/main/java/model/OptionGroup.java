/*
 * Reads the capitalised ID and Name keys; a missing ID becomes 0.
 */
package model;

import org.json.JSONObject;

/**
 * 商品规格组
 */
public class OptionGroup {
	public int id;
	public String name;

	public OptionGroup(JSONObject json) {
		id = json.optInt("ID");
		name = json.optString("Name");
	}
}
