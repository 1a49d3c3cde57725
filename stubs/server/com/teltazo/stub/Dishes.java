package com.teltazo.stub;

/** The store's dishes (Handle/StoreGoodHandler.ashx): classes, lists, add, edit, audit. */
class Dishes {

	static void register(StubServer s) {
		s.on("Handle/StoreGoodHandler.ashx#classlist", req -> StubServer.ok(s.db.getJSONArray("classes")));
	}
}
