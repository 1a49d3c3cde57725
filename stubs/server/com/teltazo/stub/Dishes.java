package com.teltazo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see StubServer).
 * The store's dishes (Handle/StoreGoodHandler.ashx): classes, lists, add, edit, audit.
 */
class Dishes {

	static void register(StubServer s) {
		s.on("Handle/StoreGoodHandler.ashx#classlist", req -> StubServer.ok(s.db.getJSONArray("classes")));
		s.on("Handle/StoreGoodHandler.ashx#goodlist", req -> {
			JSONArray dishes = s.db.getJSONArray("dishes");
			JSONArray list = new JSONArray();
			for (int i = 0; i < dishes.length(); i++) {
				if (dishes.getJSONObject(i).getString("classid").equals(req.get("classid"))
						&& dishes.getJSONObject(i).getString("goodname").contains(req.get("goodname"))) {
					list.put(shown(s, dishes.getJSONObject(i)));
				}
			}
			return StubServer.ok(StubServer.page(list, req.get("pageindex"), 10));
		});
		s.on("Handle/StoreGoodHandler.ashx#addgood", req -> StubServer.ok(form(s, null)));
		s.on("Handle/StoreGoodHandler.ashx#editgood", req -> {
			JSONObject dish = find(s.db.getJSONArray("dishes"), "goodid", req.get("goodid"));
			return dish == null ? StubServer.fail("菜品不存在") : StubServer.ok(form(s, dish));
		});
		s.on("Handle/StoreGoodHandler.ashx#editgood2", req -> {
			JSONObject audit = find(s.db.getJSONArray("audits"), "tmpid", req.get("tmpid"));
			return audit == null ? StubServer.fail("菜品不存在") : StubServer.ok(form(s, audit));
		});
		s.on("Handle/StoreGoodHandler.ashx#goodadd2", req -> submit(s, req, null));
		s.on("Handle/StoreGoodHandler.ashx#goodedit2", req -> {
			JSONObject dish = find(s.db.getJSONArray("dishes"), "goodid", req.get("goodid"));
			return dish == null ? StubServer.fail("菜品不存在") : submit(s, req, dish);
		});
		s.on("Handle/StoreGoodHandler.ashx#goodaudit", req -> {
			JSONArray audits = s.db.getJSONArray("audits");
			JSONArray list = new JSONArray();
			for (int i = 0; i < audits.length(); i++) {
				list.put(shown(s, audits.getJSONObject(i)));
			}
			return StubServer.ok(list);
		});
	}

	/** a dish as the app gets it: the image as its full address */
	private static JSONObject shown(StubServer s, JSONObject dish) throws Exception {
		return new JSONObject(dish.toString()).put("goodimg", s.base() + "images/" + dish.getString("goodimg"));
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** the upload form: every class and spec group, the dish's own class and spec options checked "1" */
	private static JSONObject form(StubServer s, JSONObject dish) throws Exception {
		JSONObject form = dish == null ? new JSONObject() : shown(s, dish);
		JSONArray classes = new JSONArray(s.db.getJSONArray("classes").toString());
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			c.put("checked", dish != null && dish.getString("classid").equals(c.getString("classid")) ? "1" : "0");
		}
		JSONArray specs = new JSONArray(s.db.getJSONArray("specs").toString());
		String slist = dish == null ? "" : dish.optString("slist");
		for (int i = 0; i < specs.length(); i++) {
			JSONArray options = specs.getJSONObject(i).getJSONArray("guigelist");
			for (int j = 0; j < options.length(); j++) {
				JSONObject o = options.getJSONObject(j);
				o.put("checked", slist.contains("|" + o.getString("sguigeid") + "|") ? "1" : "0");
			}
		}
		return form.put("classlist", classes).put("alllist", specs);
	}

	/**
	 * goodadd2/goodedit2 (multipart, photo in "goodimg"): a new dish, or an edit that changes its name,
	 * price or photo, waits in the audit list; any other edit applies to the dish at once.
	 */
	private static JSONObject submit(StubServer s, StubServer.Req req, JSONObject dish) throws Exception {
		StubServer.Upload upload = req.files.get("goodimg");
		if (upload == null || req.get("goodname").isEmpty() || req.get("classid").isEmpty()) {
			return StubServer.fail("菜品信息不全");
		}
		JSONObject record = new JSONObject().put("goodid", req.get("goodid")).put("classid", req.get("classid"))
				.put("goodname", req.get("goodname")).put("goodprice", req.get("goodprice"))
				.put("isshow", "1".equals(req.get("isshow"))).put("hasguige", "1".equals(req.get("hasguige")))
				.put("guigelist", req.get("guigelist")).put("slist", req.get("slist"));
		if (dish != null && dish.getString("goodname").equals(req.get("goodname"))
				&& dish.getString("goodprice").equals(req.get("goodprice")) && dish.getString("goodimg").equals(upload.filename)) {
			for (String key : new String[] { "classid", "isshow", "hasguige", "guigelist", "slist" }) {
				dish.put(key, record.get(key));
			}
			return StubServer.ok("");
		}
		String url = s.keep(upload);
		JSONArray audits = s.db.getJSONArray("audits");
		audits.put(record.put("tmpid", String.valueOf(audits.length() + 1)).put("goodimg", url.substring(url.lastIndexOf('/') + 1)));
		return StubServer.ok("");
	}
}
