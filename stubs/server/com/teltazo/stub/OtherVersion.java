package com.teltazo.stub;

/** The other version's API paths. */
class OtherVersion {

	static void register(StubServer s) {
	}
}
