package com.m123.chat.android.library.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription the user owns, read from the store's purchase data (JSON: productId,
 * purchaseToken).
 */
public class Purchase {

	private final String sku;
	private final String token;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.getString("productId");
		token = o.getString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	/** The store's token of the purchase, which the chat server checks before it grants credit. */
	public String getToken() {
		return token;
	}
}
