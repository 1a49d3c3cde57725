package com.teltazo.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * The store's orders (Handle/OrderHandler.ashx orderlist, orderinfo).
 */
class Orders {

	static void register(StubServer s) {
		// the store's orders whose number holds the search text, newest first, a page of 10
		s.on("Handle/OrderHandler.ashx#orderlist", req -> {
			List<JSONObject> found = new ArrayList<>();
			JSONArray orders = s.db.getJSONArray("orders");
			if (s.store().getString("storeid").equals(req.get("storeid"))) {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					if (order.getString("orderno").contains(req.get("orderno"))) {
						found.add(order);
					}
				}
			}
			found.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
			return StubServer.ok(StubServer.page(new JSONArray(found), req.get("pageindex"), 10));
		});
		// one order with its goods under "goodlist"
		s.on("Handle/OrderHandler.ashx#orderinfo", req -> {
			JSONArray orders = s.db.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getString("orderno").equals(req.get("orderno"))) {
					JSONObject info = new JSONObject(order.toString());
					info.put("goodlist", info.optJSONArray("goods") == null ? new JSONArray() : info.getJSONArray("goods"));
					return StubServer.ok(info);
				}
			}
			return StubServer.fail("订单不存在");
		});
	}
}
