package com.criteo.publisher.model;

/** Stand-in for the Criteo publisher SDK's banner ad unit. */
public class BannerAdUnit extends AdUnit {
	private final AdSize size;

	public BannerAdUnit(String adUnitId, AdSize size) {
		super(adUnitId);
		this.size = size;
	}

	public AdSize getSize() {
		return size;
	}
}
