/*
 * Serializable goods record with public fields for store, names, prices and stock (all kept as
 * strings), image path, spec ids and name, and on-sale and recommended flags. Only count is
 * private; the cart store reads and writes it through getCount and setCount.
 */
package model;

import java.io.Serializable;

/**
 * 商品：规格选择、购物车和商品编辑共用
 */
public class GoodsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String storeId;
	public String storeGoodsId;
	public String shopName;
	public String goodsName;
	public String goodsPrice;
	public String marketPrice;
	public String activePrice;
	public String stockNum;
	public String imagePath;
	/** 1 有规格 */
	public int optionType;
	public String optionIds;
	public String specName;
	public boolean online;
	public boolean recommended;
	private int count;

	public String getShopName() {
		return shopName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOptionIds(String optionIds) {
		this.optionIds = optionIds;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}
}
