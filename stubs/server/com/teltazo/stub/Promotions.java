package com.teltazo.stub;

/** The other version's promotion types and form, goods for gifts, the store notice editor. */
class Promotions {

	static void register(StubServer s) {
	}
}
