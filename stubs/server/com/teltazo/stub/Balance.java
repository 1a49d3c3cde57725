package com.teltazo.stub;

/** Statements (Handle/BalanceHandler.ashx): periods, detail, confirmation. */
class Balance {

	static void register(StubServer s) {
	}
}
