package com.teltazo.stub;

/** Orders taken by phone: goods by class, specs, prices, past customers, saving, place suggestions. */
class PhoneOrders {

	static void register(StubServer s) {
	}
}
