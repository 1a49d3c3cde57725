/*
 * Maps a merchant detail JSON object onto public fields, several under other names: cuisine
 * becomes cuisineName, busDesc and driveDesc become the route fields, openBox becomes isBox,
 * avgPrice becomes cousumption, and isPark becomes park. Coordinates stay strings, while ids and
 * flags use optInt and become 0 when missing.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class MerchantInfo {
	public int merchantID;
	public String name;
	public String address;
	public String longtitude;
	public String latitude;
	public int partnerID;
	public Double discountRate;
	public int cityID;
	public int areaID;
	public float avgScore;
	public String cuisineName;
	public int isAgreement;
	public String bus_route;
	public String memo;
	public String drive_route;
	public int isBox;
	public String cousumption;
	public String discountInfo;
	public int park;
	public String phone;
	public String fileName;
	public String filePath;
	public String ImagePath;
	public String mobile;
	public String areaName;

	public MerchantInfo(JSONObject jo) {
		this.merchantID = jo.optInt("merchantID");
		this.name = JSONUtil.getString(jo.optString("name"));
		this.address = JSONUtil.getString(jo.optString("address"));
		this.longtitude = JSONUtil.getString(jo.optString("longitude"));
		this.latitude = JSONUtil.getString(jo.optString("latitude"));
		this.partnerID = jo.optInt("partnerID");
		this.discountRate = jo.optDouble("discountRate");
		this.cityID = jo.optInt("cityID");
		this.areaID = jo.optInt("areaID");
		// optDouble gives NaN for a missing score, and the cast keeps it as float NaN;
		// discountRate above is set from optDouble in the same way.
		this.avgScore = (float) jo.optDouble("avgScore");
		this.cuisineName = JSONUtil.getString(jo.optString("cuisine"));
		this.bus_route = JSONUtil.getString(jo.optString("busDesc"));
		this.memo = JSONUtil.getString(jo.optString("memo"));
		this.drive_route = JSONUtil.getString(jo.optString("driveDesc"));
		this.isBox = jo.optInt("openBox");
		this.cousumption = JSONUtil.getString(jo.optString("avgPrice"));
		this.discountInfo = JSONUtil.getString(jo.optString("discountInfo"));
		this.park = jo.optInt("isPark");
		this.phone = JSONUtil.getString(jo.optString("phone"));
		this.fileName = JSONUtil.getString(jo.optString("fileName"));
		this.filePath = JSONUtil.getString(jo.optString("filePath"));
		// Runs after fileName and filePath are read. ImagePath is built only when both are
		// non-null and non-empty, so "/img/" and "a.jpg" give "/img/smalla.jpg", while a missing
		// part leaves ImagePath null.
		if(this.fileName!=null&&!this.fileName.equals("")&&this.filePath!=null&&!this.filePath.equals("")){
			this.ImagePath=this.filePath+"small" + this.fileName;
		}
		this.mobile=JSONUtil.getString(jo.optString("mobile"));
		this.areaName = JSONUtil.getString(jo.optString("areaName"));

	}

	/**
	 * Leaves every field at its default: 0 for the int and float fields, null for the others.
	 */
	public MerchantInfo() {

	}

}
