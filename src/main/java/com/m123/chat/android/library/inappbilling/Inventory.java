package com.m123.chat.android.library.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store told of this user: the details (price) of the products asked for and the
 * subscriptions the user owns, by sku.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	/**
	 * @return the purchase of the sku, null when the user does not own it
	 */
	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/**
	 * @return the details of the sku, null when the store does not sell it
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	void addSkuDetails(SkuDetails skuDetails) {
		skuMap.put(skuDetails.getSku(), skuDetails);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
