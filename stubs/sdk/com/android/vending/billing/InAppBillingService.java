package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the store's in-app billing service (API v3) that the app's own
 * inappbilling.IabHelper binds to. No store runs here, so it answers UNPAID: it sells the
 * products of the catalogue it is bound with (the products and prices of the configuration the
 * chat server computes), the user owns no subscription, and every purchase flow ends "not
 * purchased" (user canceled) through the listener given. Nothing in the app can make it paid.
 */
public class InAppBillingService {

	/** Extra of the purchase flow's result: the store's response code. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	/** Extra of the purchase flow's result: the purchase data (JSON: productId, purchaseToken). */
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** Gets the result of the store's purchase screen, as the activity result it returns. */
	public interface PurchaseFlowListener {
		void onPurchaseFlowResult(int resultCode, Intent data);
	}

	/** The service a test binds instead of this one (see {@link #setBoundService}). */
	private static InAppBillingService boundService;

	/** sku -> price. */
	protected Map<String, String> catalogue = new LinkedHashMap<String, String>();

	protected InAppBillingService() {
	}

	/**
	 * Binds the service.
	 *
	 * @param catalogue the products it sells: sku -> price
	 */
	public static InAppBillingService bind(Map<String, String> catalogue) {
		InAppBillingService service = boundService != null ? boundService : new InAppBillingService();
		service.catalogue = new LinkedHashMap<String, String>(catalogue);
		return service;
	}

	/** Makes {@link #bind} return the given service (tests); null restores the plain one. */
	public static void setBoundService(InAppBillingService service) {
		boundService = service;
	}

	/**
	 * @return the details (JSON: productId, price) of those skus the catalogue sells
	 */
	public List<String> getSkuDetails(List<String> skus) throws JSONException {
		List<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				details.add(new JSONObject().put("productId", sku).put("price", catalogue.get(sku)).toString());
			}
		}
		return details;
	}

	/**
	 * @return the purchase data of the subscriptions the user owns: none
	 */
	public List<String> getPurchases() throws JSONException {
		return new ArrayList<String>();
	}

	/**
	 * Runs the store's purchase screen for the sku: the user leaves it without buying.
	 */
	public void startPurchaseFlow(Activity activity, String sku, PurchaseFlowListener listener) throws JSONException {
		listener.onPurchaseFlowResult(Activity.RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED));
	}
}
