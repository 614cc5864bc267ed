package com.mngads.listener;

/** Stand-in for the Bluestack (mngads) stack's listener of a Criteo interstitial build. */
public interface CriteoInterstitialListener {
	void interstitialCriteoDidLoad();

	void interstitialCriteoDidFail(Exception e);

	void interstitialCriteoShown();

	void interstitialCriteoDisappear();

	void interstitialCriteoClicked();
}
