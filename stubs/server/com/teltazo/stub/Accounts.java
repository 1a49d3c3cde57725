package com.teltazo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * The merchant's account (Handle/UserHandler.ashx), the client update (CheckUpdate.aspx) and "my orders" (Order.aspx).
 */
class Accounts {

	static void register(StubServer s) {
		s.on("Handle/UserHandler.ashx#login", req -> {
			JSONObject account = s.db.getJSONObject("account");
			if (!account.getString("account").equals(req.get("account")) || !account.getString("pwd").equals(req.get("pwd"))) {
				return StubServer.fail("用户名或密码错误");
			}
			JSONObject store = s.store();
			return StubServer.ok(new JSONObject().put("channel", store.getString("channel"))
					.put("storeid", store.getString("storeid")).put("storename", store.getString("storename"))
					.put("cityname", store.getString("cityname")));
		});
		s.on("Handle/UserHandler.ashx#editpwd", req -> {
			JSONObject account = s.db.getJSONObject("account");
			if (!account.getString("account").equals(req.get("account")) || !account.getString("pwd").equals(req.get("oldpwd"))
					|| req.get("newpwd").isEmpty()) {
				return StubServer.fail("原密码错误");
			}
			account.put("pwd", req.get("newpwd"));
			return StubServer.ok("");
		});
		s.on("Order.aspx", req -> {
			JSONArray orders = s.db.getJSONArray("orders"), found = new JSONArray();
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getString("status").equals(req.get("OrderStatus"))) {
					found.put(orders.get(i));
				}
			}
			return StubServer.ok(StubServer.page(found, req.get("pageCount"), 10));
		});
		s.on("CheckUpdate.aspx", req -> {
			JSONObject update = s.db.getJSONObject("update");
			int client = req.get("clientVersion").matches("\\d+") ? Integer.parseInt(req.get("clientVersion")) : 0;
			if (update.getInt("clientVersion") <= client) {
				return StubServer.fail("已是最新版本");
			}
			return StubServer.ok(new JSONObject().put("clientVersion", update.getInt("clientVersion"))
					.put("clientDescription", update.getString("clientDescription"))
					.put("downloadURL", s.base() + "files/" + update.getString("file")));
		});
	}
}
