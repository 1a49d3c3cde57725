package com.teltazo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * The other version's promotion types and form, goods for gifts, the store notice editor.
 */
class Promotions {

	static void register(StubServer s) {
		s.on("Activity/GetActivityType", req -> StubServer.ok(s.db.getJSONArray("promotiontypes")));
		// the store's dishes, as gifts to choose from
		s.on("Activity/GetActivityGoods", req -> {
			if (!s.store().getString("storeid").equals(req.get("StoreID"))) {
				return StubServer.fail("店铺不存在");
			}
			JSONArray dishes = s.db.getJSONArray("dishes");
			JSONArray goods = new JSONArray();
			for (int i = 0; i < dishes.length(); i++) {
				JSONObject d = dishes.getJSONObject(i);
				goods.put(new JSONObject().put("id", d.getInt("goodid")).put("name", d.getString("goodname")));
			}
			return StubServer.ok(goods);
		});
		// stores the promotion with its rules, running from StartTime to EndTime
		s.on("Activity/AddActivityA", req -> {
			if (!s.store().getString("storeid").equals(req.get("StoreID"))) {
				return StubServer.fail("店铺不存在");
			}
			JSONArray specs = new JSONArray(req.get("ActivitySpecStr"));
			for (int i = 0; i < specs.length(); i++) {
				JSONObject spec = specs.getJSONObject(i);
				if (spec.getInt("ActConType") == 5 && spec.getInt("GiftID") == 0) {
					return StubServer.fail("请选择赠品");
				}
			}
			// newest first, so the promotions list shows it on its first page
			JSONArray promotions = new JSONArray().put(new JSONObject().put("actname", req.get("Title"))
					.put("starttime", req.get("StartTime")).put("endtime", req.get("EndTime")).put("running", true)
					.put("isfirst", req.get("IsFirst")).put("paytype", req.get("PayType")).put("plattype", req.get("PlatType"))
					.put("specs", specs));
			JSONArray old = s.db.getJSONArray("promotions");
			for (int i = 0; i < old.length(); i++) {
				promotions.put(old.get(i));
			}
			s.db.put("promotions", promotions);
			return StubServer.ok(null);
		});
		s.on("Store/EditNotice", req -> {
			if (!s.store().getString("storeid").equals(req.get("StoreID"))) {
				return StubServer.fail("店铺不存在");
			}
			s.store().put("notice", req.get("Notice"));
			return StubServer.ok(null);
		});
	}
}
