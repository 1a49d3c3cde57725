/*
 * Holds one product read from JSON, including its spec data in guige, guigelist and
 * guigelistforchinese. It also has a num count that the JSON never sets and that callers change
 * through setNum.
 */
package com.teltazo.android.entity;

import com.teltazo.android.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CuisineWithType implements Serializable {
	public String ID;
	public int Store_Id;
	public String GoodName;
	public String GoodPrice;
	public String SalesNum;
	public String Score;
	public String GoodImgsForPhone;
	public Boolean HasGuige;
	public int StorePrdtClass_Id;
	public Boolean IsShow;
	public String guige;
	public String guigelist;
    public String tmpid;
    public String guigelistforchinese;
    /**
     * Starts at 0 because the constructor never assigns it.
     */
    public int num;
    
    public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}	
	public CuisineWithType(JSONObject jo){
		
		this.guige = JSONUtil.getString(jo.optString("guige"));
		this.guigelist = JSONUtil.getString(jo.optString("guigelist"));
		// The id comes from "goodid", and lowercase keys such as "goodname" and "salenum" map to
		// the capitalised fields.
		this.ID = JSONUtil.getString(jo.optString("goodid"));
		this.Store_Id = jo.optInt("Store_Id");
		this.GoodName = JSONUtil.getString(jo.optString("goodname"));	
		this.GoodPrice = JSONUtil.getString(jo.optString("goodprice"));
		this.SalesNum = JSONUtil.getString(jo.optString("salenum"));
		this.Score = JSONUtil.getString(jo.optString("score"));
		this.GoodImgsForPhone = JSONUtil.getString(jo.optString("goodimg"));
		// optBoolean yields false when the key is missing, so HasGuige and IsShow are never null
		// after construction; the optInt fields likewise default to 0.
		this.HasGuige = jo.optBoolean("hasguige");
		this.StorePrdtClass_Id = jo.optInt("StorePrdtClass_Id");
		this.IsShow = jo.optBoolean("isshow");
		this.tmpid = JSONUtil.getString(jo.optString("tmpid"));
		this.guigelistforchinese=JSONUtil.getString(jo.optString("guigelistforchinese"));
		}
}
