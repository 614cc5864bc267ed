package com.criteo.publisher.model;

/** Stand-in for the Criteo publisher SDK's interstitial ad unit. */
public class InterstitialAdUnit extends AdUnit {
	public InterstitialAdUnit(String adUnitId) {
		super(adUnitId);
	}
}
