package com.criteo.publisher.advancednative;

import java.util.Locale;

/** Stand-in for the Criteo publisher SDK's native ad: its assets, named after its ad unit and price. */
public class CriteoNativeAd {
	private final String adUnitId;
	private final double price;

	CriteoNativeAd(String adUnitId, double price) {
		this.adUnitId = adUnitId;
		this.price = price;
	}

	public String getTitle() {
		return adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
	}

	public String getDescription() {
		return adUnitId;
	}

	public String getPrice() {
		return String.format(Locale.US, "%.2f", price);
	}

	public String getLegalText() {
		return "Ad";
	}

	public String getCallToAction() {
		return "Open";
	}

	public CriteoMedia getProductMedia() {
		return new CriteoMedia("crt:" + adUnitId + "/product");
	}

	public CriteoMedia getAdvertiserLogoMedia() {
		return new CriteoMedia("crt:" + adUnitId + "/logo");
	}
}
