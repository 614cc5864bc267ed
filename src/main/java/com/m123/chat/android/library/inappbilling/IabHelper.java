package com.m123.chat.android.library.inappbilling;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * In-app billing helper (store API v3): binds the store's billing service, reads the inventory
 * (the products' prices and the subscriptions the user owns) and runs the subscription purchase
 * flow, whose result goes through {@link #handleActivityResult}.
 */
public class IabHelper {

	/** Told whether the purchase flow ended with a purchase. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean purchased, Purchase purchase);
	}

	private final InAppBillingService service;

	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * @param catalogue the products the store is bound with: sku -> price
	 */
	public IabHelper(Map<String, String> catalogue) {
		service = InAppBillingService.bind(catalogue);
	}

	/**
	 * Reads the details of the skus and the subscriptions the user owns.
	 */
	public Inventory queryInventory(List<String> skus) throws JSONException {
		Inventory inventory = new Inventory();
		for (String details : service.getSkuDetails(skus)) {
			inventory.addSkuDetails(new SkuDetails(details));
		}
		for (String purchaseData : service.getPurchases()) {
			inventory.addPurchase(new Purchase(purchaseData));
		}
		return inventory;
	}

	/**
	 * Starts the store's purchase flow of a subscription. The listener is told the end of the
	 * flow (not purchased when the flow cannot start).
	 */
	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		try {
			service.startPurchaseFlow(activity, sku, new InAppBillingService.PurchaseFlowListener() {
				@Override
				public void onPurchaseFlowResult(int resultCode, Intent data) {
					handleActivityResult(requestCode, resultCode, data);
				}
			});
		} catch (JSONException e) {
			handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		}
	}

	/**
	 * Reads the result of the purchase flow and tells its listener.
	 *
	 * @return false when the result is not the one of a running purchase flow
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		Purchase purchase = null;
		String purchaseData = data != null ? data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA) : null;
		if (resultCode == Activity.RESULT_OK && purchaseData != null
				&& data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(purchaseData);
			} catch (JSONException e) {
				purchase = null;
			}
		}
		listener.onIabPurchaseFinished(purchase != null, purchase);
		return true;
	}
}
