/*
 * Id and name read from a JSON object; absent keys give 0 and an empty string.
 */
package model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动类型或商品：编号和名称
 */
public class GoodsItem implements Serializable {
	public int id;
	public String name = "";

	public GoodsItem() {
	}

	public GoodsItem(JSONObject jo) {
		id = jo.optInt("id");
		name = jo.optString("name");
	}
}
