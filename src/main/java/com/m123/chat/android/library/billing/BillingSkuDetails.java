package com.m123.chat.android.library.billing;

import com.android.billingclient.api.ProductDetails;
import com.m123.chat.android.library.bean.BillingProductConf;

import java.util.List;

/**
 * One advantage of the advantages list: its store product id, texts, price and configuration
 * (free period). The store's product details give the name and price when the store answered;
 * otherwise the app's own texts and default price are shown.
 */
public class BillingSkuDetails {

	private final String sku;
	private final String title;
	private final String description;
	private final String defaultPrice;
	private final BillingProductConf billingProductConf;
	private final ProductDetails productDetails;

	public BillingSkuDetails(String sku, String title, String description, String defaultPrice,
			BillingProductConf billingProductConf, ProductDetails productDetails) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.defaultPrice = defaultPrice;
		this.billingProductConf = billingProductConf;
		this.productDetails = productDetails;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return productDetails != null ? productDetails.getName() : title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the store's price of the base plan (the last phase of its first offer), else the
	 * default price
	 */
	public String getPrice() {
		if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null
				&& !productDetails.getSubscriptionOfferDetails().isEmpty()) {
			List<ProductDetails.PricingPhase> phases = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
			return phases.get(phases.size() - 1).getFormattedPrice();
		}
		return defaultPrice;
	}

	/** The server's configuration of the product (free period); never null here. */
	public BillingProductConf getBillingProductConf() {
		return billingProductConf;
	}

	/** The store's details, null while the store has not answered (nothing can be bought then). */
	public ProductDetails getProductDetails() {
		return productDetails;
	}
}
