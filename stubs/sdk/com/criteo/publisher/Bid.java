package com.criteo.publisher;

import com.criteo.publisher.model.AdUnit;

/**
 * Stand-in for the Criteo publisher SDK's bid: its price (CPM), its creative's display URL, and
 * the ad unit it was won for. Displaying it uses it up.
 */
public class Bid {
	final AdUnit adUnit;
	final String displayUrl;
	private final double price;
	private boolean consumed;

	Bid(AdUnit adUnit, double price, String displayUrl) {
		this.adUnit = adUnit;
		this.price = price;
		this.displayUrl = displayUrl;
	}

	public double getPrice() {
		return price;
	}

	/** True once, for the first display of a bid won for this kind of unit. */
	public boolean consumeFor(Class<? extends AdUnit> kind) {
		if (consumed || !kind.isInstance(adUnit)) {
			return false;
		}
		consumed = true;
		return true;
	}
}
