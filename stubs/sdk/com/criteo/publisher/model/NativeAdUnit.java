package com.criteo.publisher.model;

/** Stand-in for the Criteo publisher SDK's native ad unit. */
public class NativeAdUnit extends AdUnit {
	public NativeAdUnit(String adUnitId) {
		super(adUnitId);
	}
}
