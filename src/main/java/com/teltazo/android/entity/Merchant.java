/*
 * Maps one merchant JSON object onto public fields, renaming a few keys and building an image path
 * from two of them. Numeric fields come from optInt, which gives 0 when a key is missing, and
 * discountRate comes from optDouble.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import org.json.JSONObject;

public class Merchant {
	public Integer merchantID;
	public String name;
	public String address;
	public String cuisineId;
	public String cuisineName;
	public String discountInfo;
	public Integer areaID;
	public Integer isPark;
	public String filePath;
	public Integer cityID;
	public Integer avgPriceID;
	public String districtName;
	public String districtCode;
	public Integer isBox;
	public String avgPrice;
	public String areaName;
	public Integer isCard;
	public String fileName;
	public Integer box;
	/**
	 * This is a primitive double, so a missing "discountRate" is stored as NaN rather than null,
	 * and any comparison against NaN is false.
	 */
	public double discountRate;
	public Integer isAgreement;
	public String imageUril;
	public String phoneNo;
	public Merchant(JSONObject jo) {
		this.merchantID = jo.optInt("merchantID");
		this.name = JSONUtil.getString(jo.optString("name"));
		this.address = JSONUtil.getString(jo.optString("address"));
		this.cuisineId = JSONUtil.getString(jo.optString("cuisineId"));
		this.cuisineName = JSONUtil.getString(jo.optString("cuisineName"));
		this.discountInfo = JSONUtil.getString(jo.optString("discountInfo"));
		this.areaID = jo.optInt("areaID");
		this.isPark = jo.optInt("isPark");
		// The picture folder comes from "picPath", and the file name, read further down, comes
		// from "picName".
		this.filePath = JSONUtil.getString(jo.optString("picPath"));
		this.cityID = jo.optInt("cityID");
		this.avgPriceID = jo.optInt("avgPriceID");
		this.districtName = JSONUtil.getString(jo.optString("districtName"));
		this.districtCode = JSONUtil.getString(jo.optString("districtCode"));
		this.isBox = jo.optInt("isBox");
		this.avgPrice = JSONUtil.getString(jo.optString("avgPrice"));
		this.areaName = JSONUtil.getString(jo.optString("areaName"));
		this.isCard = jo.optInt("isCard");
		this.fileName = JSONUtil.getString(jo.optString("picName"));
		this.box = jo.optInt("box");
		this.discountRate = jo.optDouble("discountRate");
		this.isAgreement = jo.optInt("isAgreement");
		// Needs filePath and fileName to be set first. It joins them with "small" between them and
		// does no empty check, so "/img/" and "a.jpg" give "/img/smalla.jpg".
		this.imageUril=this.filePath+"small"+this.fileName;
		this.phoneNo=JSONUtil.getString(jo.optString("phone"));
	}
	
	
}
