package com.teltazo.stub;

/** The store's orders (Handle/OrderHandler.ashx orderlist, orderinfo). */
class Orders {

	static void register(StubServer s) {
	}
}
