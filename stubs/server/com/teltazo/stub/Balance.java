package com.teltazo.stub;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * Statements (Handle/BalanceHandler.ashx): periods, detail, confirmation.
 */
class Balance {

	static void register(StubServer s) {
		s.on("Handle/BalanceHandler.ashx#balance", req -> {
			if (!s.store().getString("storeid").equals(req.get("storeid"))) {
				return StubServer.ok(new JSONArray());
			}
			return StubServer.ok(StubServer.page(s.db.getJSONArray("statements"), req.get("pageindex"), 10));
		});
		// the store's orders whose day falls in sdate..edate, their sums, and that period's key and status
		s.on("Handle/BalanceHandler.ashx#detail", req -> {
			JSONArray rows = new JSONArray();
			double sumOrder = 0, sumPay = 0;
			if (s.store().getString("storeid").equals(req.get("storeid"))) {
				JSONArray orders = s.db.getJSONArray("orders");
				for (int i = 0; i < orders.length(); i++) {
					JSONObject o = orders.getJSONObject(i);
					String day = o.getString("addtime").substring(0, 10);
					if (day.compareTo(req.get("sdate")) >= 0 && day.compareTo(req.get("edate")) <= 0) {
						sumOrder += Double.parseDouble(o.getString("orderamount"));
						sumPay += Double.parseDouble(o.getString("payamount"));
						rows.put(new JSONObject().put("orderno", o.getString("orderno")).put("status", o.getString("status"))
								.put("orderprice", o.getString("orderamount")).put("addtime", o.getString("addtime")));
					}
				}
			}
			JSONObject period = find(s, p -> p.optString("confirmsdate").startsWith(req.get("sdate") + " ")
					&& p.optString("confirmedate").startsWith(req.get("edate") + " "));
			return StubServer.ok(new JSONObject().put("key", period.optString("key")).put("status", period.optString("status"))
					.put("sumorderprice", String.format("%.2f", sumOrder)).put("sumpayprice", String.format("%.2f", sumPay))
					.put("detail", StubServer.page(rows, req.get("pageindex"), 10)));
		});
		s.on("Handle/BalanceHandler.ashx#sure", req -> {
			JSONObject period = find(s, p -> p.optString("key").equals(req.get("key")));
			if (!"0".equals(period.optString("status"))) {
				return StubServer.fail("没有待对账的账单");
			}
			period.put("status", "1");
			return StubServer.ok(null);
		});
	}

	/** the first statement that matches, or an empty one */
	private static JSONObject find(StubServer s, Predicate<JSONObject> match) throws Exception {
		JSONArray all = s.db.getJSONArray("statements");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (match.test(p)) {
				return p;
			}
		}
		return new JSONObject();
	}
}
