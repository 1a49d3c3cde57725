package com.teltazo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * The shop page (Handle/StoreHandler.ashx): information, status, edit, notice, reviews, promotions.
 * Promotions are records {"actname": .., "running": true|false}: active lists the running ones,
 * enactive the ended ones.
 */
class Shop {
	private static final String H = "Handle/StoreHandler.ashx#";

	static void register(StubServer s) {
		s.on(H + "storeinfo", req -> {
			if (!mine(s, req)) {
				return StubServer.fail("店铺不存在");
			}
			JSONObject info = new JSONObject(s.store().toString());
			info.put("logo", s.base() + "images/" + info.getString("logo"));
			return StubServer.ok(new JSONArray().put(info));
		});
		s.on(H + "status", req -> {
			if (!mine(s, req) || !req.get("bussstatus").matches("[012]")) {
				return StubServer.fail("状态更改失败");
			}
			s.store().put("bussstatus", req.get("bussstatus"));
			return StubServer.ok(null);
		});
		s.on(H + "editstore", req -> {
			if (!mine(s, req)) {
				return StubServer.fail("店铺不存在");
			}
			JSONObject store = s.store();
			store.put("address", req.get("address")).put("tel", req.get("mobile")).put("busstime", req.get("bussinesstime"));
			if (req.files.containsKey("logo")) {
				String url = s.keep(req.files.get("logo"));
				store.put("logo", url.substring(url.lastIndexOf('/') + 1));
			}
			return StubServer.ok(null);
		});
		s.on(H + "notice", req -> {
			String notice = s.store().optString("notice");
			if (!mine(s, req) || notice.isEmpty()) {
				return StubServer.fail("暂无公告");
			}
			return StubServer.ok(new JSONObject().put("notice", notice));
		});
		s.on(H + "reviews", req -> {
			JSONArray open = new JSONArray();
			JSONArray all = s.db.getJSONArray("reviews");
			for (int i = 0; i < all.length(); i++) {
				if (!all.getJSONObject(i).optBoolean("answered")) {
					open.put(all.get(i));
				}
			}
			return StubServer.ok(StubServer.page(open, req.get("pageindex"), 10));
		});
		s.on(H + "receive", req -> {
			JSONArray all = s.db.getJSONArray("reviews");
			for (int i = 0; i < all.length(); i++) {
				JSONObject review = all.getJSONObject(i);
				if (review.getString("reviewid").equals(req.get("reviewid")) && !review.optBoolean("answered")) {
					review.put("answered", true).put("reply", req.get("message"));
					return StubServer.ok(null);
				}
			}
			return StubServer.fail("评价不存在或已回复");
		});
		s.on(H + "active", req -> StubServer.ok(StubServer.page(promotions(s, true), req.get("pageindex"), 10)));
		s.on(H + "enactive", req -> StubServer.ok(promotions(s, false)));
	}

	private static boolean mine(StubServer s, StubServer.Req req) throws Exception {
		return s.store().getString("storeid").equals(req.get("storeid"));
	}

	private static JSONArray promotions(StubServer s, boolean running) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = s.db.getJSONArray("promotions");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optBoolean("running") == running) {
				out.put(all.get(i));
			}
		}
		return out;
	}
}
