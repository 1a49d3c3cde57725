package com.teltazo.stub;

/** The other version's unpaid orders, goods details with options, and goods editor. */
class Goods {

	static void register(StubServer s) {
	}
}
