package com.teltazo.stub;

/** The shop page (Handle/StoreHandler.ashx): information, status, edit, notice, reviews, promotions. */
class Shop {

	static void register(StubServer s) {
	}
}
