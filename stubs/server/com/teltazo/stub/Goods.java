package com.teltazo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * The other version's unpaid orders, goods details with options, and goods editor.
 */
class Goods {

	static void register(StubServer s) {
		// the store's unpaid orders, paged from 1 by PageSize
		s.on("Order/NoPayOrderList", req -> {
			if (!s.store().getString("storeid").equals(req.get("StoreID"))) {
				return StubServer.fail("门店不存在");
			}
			JSONArray mine = new JSONArray();
			JSONArray all = s.db.getJSONArray("unpaid");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("StoreID").equals(req.get("StoreID"))) {
					mine.put(all.get(i));
				}
			}
			return StubServer.ok(StubServer.page(mine, req.get("PageIndex"), Integer.parseInt(req.get("PageSize"))));
		});
		s.on("Order/GoodsDetail", req -> {
			JSONObject goods = find(s, req.get("StoreGoodsID"));
			return goods == null ? StubServer.fail("商品不存在") : StubServer.ok(goods);
		});
		// the editor's multipart save: the values and the uploaded image
		s.on("api/Goods/GoodsSave", req -> {
			JSONObject goods = find(s, req.get("StoreGoodsID"));
			if (goods == null) {
				return StubServer.fail("商品不存在");
			}
			for (String key : new String[] { "GoodsName", "GoodsPrice", "MarketPrice", "ActivePrice", "StockNum", "IsRecom", "IsOnline" }) {
				goods.put(key, req.get(key));
			}
			if (req.files.get("image") != null) {
				goods.put("GoodImg", s.keep(req.files.get("image")));
			}
			return StubServer.ok(goods);
		});
	}

	static JSONObject find(StubServer s, String storeGoodsId) throws Exception {
		JSONArray all = s.db.getJSONArray("goodsdetails");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("StoreGoodsID").equals(storeGoodsId)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}
}
