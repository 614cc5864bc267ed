package com.m123.chat.android.library.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the store sells, read from the store's details (JSON: productId, price).
 */
public class SkuDetails {

	private final String sku;
	private final String price;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		sku = o.getString("productId");
		price = o.getString("price");
	}

	public String getSku() {
		return sku;
	}

	/** The price as the store shows it, e.g. "4,99 €". */
	public String getPrice() {
		return price;
	}
}
