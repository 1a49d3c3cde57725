package com.teltazo.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * Orders taken by phone: goods by class, specs, prices, past customers, saving, place suggestions.
 */
class PhoneOrders {

	static void register(StubServer s) {
		// goods on sale in a class whose name holds the search text, a page of 10
		s.on("Handle/StoreGoodHandler.ashx#classgood", req -> {
			JSONArray dishes = s.db.getJSONArray("dishes"), found = new JSONArray();
			for (int i = 0; i < dishes.length(); i++) {
				JSONObject d = dishes.getJSONObject(i);
				if (d.getString("classid").equals(req.get("classid")) && d.optBoolean("isshow")
						&& d.getString("goodname").contains(req.get("goodname"))) {
					found.put(withImage(s, d));
				}
			}
			return StubServer.ok(StubServer.page(found, req.get("pageindex"), 10));
		});
		// the goods with its spec groups ("alllist") and their options
		s.on("Handle/StoreGoodHandler.ashx#guigegood", req -> {
			JSONObject d = dish(s, req.get("goodid"));
			if (d == null) {
				return StubServer.fail("没有此商品");
			}
			JSONArray specs = s.db.getJSONArray("specs"), all = new JSONArray();
			for (int i = 0; i < specs.length(); i++) {
				if (d.getString("guigelist").contains("|" + specs.getJSONObject(i).getString("guigeid") + "|")) {
					all.put(specs.getJSONObject(i));
				}
			}
			return StubServer.ok(new JSONArray().put(withImage(s, d).put("alllist", all)));
		});
		// price of a "|id|id|" combination; "" when it is delisted or unknown
		s.on("Handle/StoreGoodHandler.ashx#price", req -> {
			JSONObject d = dish(s, req.get("goodid"));
			return d == null ? StubServer.fail("没有此商品") : StubServer.ok(d.getJSONObject("prices").optString(req.get("goodclass")));
		});
		// the store's past customers whose phone starts with the given digits
		s.on("Handle/OrderHandler.ashx#getaddr", req -> {
			JSONArray customers = s.db.getJSONArray("customers"), found = new JSONArray();
			for (int i = 0; i < customers.length(); i++) {
				JSONObject c = customers.getJSONObject(i);
				if (c.getString("storeid").equals(req.get("storeid")) && c.getString("mobile").startsWith(req.get("mobile"))) {
					found.put(c);
				}
			}
			return StubServer.ok(found);
		});
		s.on("Handle/OrderHandler.ashx#saveorder", req -> saveOrder(s, req));
		// the map's place suggestions: "query" is the region followed by the typed text
		s.on("place/v2/suggestion", req -> {
			String region = req.get("region"), query = req.get("query");
			String text = query.startsWith(region) ? query.substring(region.length()) : query;
			JSONArray places = s.db.getJSONArray("places"), result = new JSONArray();
			for (int i = 0; i < places.length(); i++) {
				JSONObject p = places.getJSONObject(i);
				if (p.getString("city").equals(region) && p.getString("name").contains(text)) {
					result.put(new JSONObject().put("name", p.getString("name")).put("location", p.getJSONObject("location")));
				}
			}
			return new JSONObject().put("status", 0).put("result", result);
		});
	}

	/** Stores the order first in "orders", its amounts from the dish prices; the customer joins the past ones. */
	private static JSONObject saveOrder(StubServer s, StubServer.Req req) throws Exception {
		JSONArray lines = new JSONArray(req.get("goodlist")), goods = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			int quantity = line.getInt("quantity");
			if (quantity <= 0) {
				continue;
			}
			JSONObject d = dish(s, line.getString("goodid"));
			String guige = line.optString("guige");
			String price = d == null ? "" : guige.isEmpty() ? d.getString("goodprice") : d.getJSONObject("prices").optString(guige);
			if (price.isEmpty()) {
				return StubServer.fail((d == null ? "" : d.getString("goodname")) + "已下架，请重新下单");
			}
			BigDecimal amount = new BigDecimal(price).multiply(new BigDecimal(quantity));
			total = total.add(amount);
			goods.put(new JSONObject().put("goodname", d.getString("goodname")).put("quantity", String.valueOf(quantity))
					.put("guigelist", line.optString("guigeforchinese")).put("amount", amount.setScale(2).toPlainString()));
		}
		if (goods.length() == 0) {
			return StubServer.fail("请添加物品");
		}
		JSONArray orders = s.db.getJSONArray("orders"), newest = new JSONArray();
		Date now = new Date();
		String orderno = new SimpleDateFormat("yyyyMMdd").format(now) + (1000 + orders.length());
		BigDecimal fee = new BigDecimal("5.00");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		newest.put(new JSONObject().put("orderno", orderno).put("addtime", time.format(now))
				.put("sendtime", time.format(new Date(now.getTime() + 3600000))).put("address", req.get("address") + req.get("detailaddr"))
				.put("Userphone", req.get("mobile")).put("user", req.get("receiver"))
				.put("UserLng", Double.parseDouble(req.get("lng"))).put("UserLat", Double.parseDouble(req.get("lat")))
				.put("orderamount", total.setScale(2).toPlainString()).put("ExpressFee", fee.toPlainString()).put("disamount", "0.00")
				.put("payamount", total.add(fee).setScale(2).toPlainString()).put("paytype", "货到付款").put("OrderType", "即时配送")
				.put("remark", "").put("status", "1").put("goods", goods));
		for (int i = 0; i < orders.length(); i++) {
			newest.put(orders.get(i));
		}
		s.db.put("orders", newest);
		JSONArray customers = s.db.getJSONArray("customers");
		boolean known = false;
		for (int i = 0; i < customers.length(); i++) {
			JSONObject c = customers.getJSONObject(i);
			known |= c.getString("mobile").equals(req.get("mobile")) && c.getString("addr1").equals(req.get("address"))
					&& c.getString("addr2").equals(req.get("detailaddr"));
		}
		if (!known) {
			customers.put(new JSONObject().put("storeid", req.get("storeid")).put("mobile", req.get("mobile")).put("user", req.get("receiver"))
					.put("addr1", req.get("address")).put("addr2", req.get("detailaddr")).put("lat", req.get("lat")).put("lng", req.get("lng")));
		}
		return StubServer.ok(orderno).put("log", "下单成功，订单号" + orderno);
	}

	private static JSONObject dish(StubServer s, String goodid) throws Exception {
		JSONArray dishes = s.db.getJSONArray("dishes");
		for (int i = 0; i < dishes.length(); i++) {
			if (dishes.getJSONObject(i).getString("goodid").equals(goodid)) {
				return dishes.getJSONObject(i);
			}
		}
		return null;
	}

	/** a copy of the dish whose image is the address the server serves it at */
	private static JSONObject withImage(StubServer s, JSONObject d) throws Exception {
		JSONObject copy = new JSONObject(d.toString());
		String img = copy.getString("goodimg");
		return copy.put("goodimg", img.startsWith("http") ? img : s.base() + "images/" + img);
	}
}
