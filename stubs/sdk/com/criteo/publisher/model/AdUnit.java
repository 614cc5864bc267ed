package com.criteo.publisher.model;

/** Stand-in for the Criteo publisher SDK's ad unit: an id such as "/networkCode/path". */
public abstract class AdUnit {
	private final String adUnitId;

	protected AdUnit(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}
