package com.mngads.listener;

/** Stand-in for the Bluestack (mngads) SDK's interstitial listener: called members only. */
public interface MNGInterstitialListener {
	void interstitialDidLoad();

	void interstitialDidFail(Exception e);

	void interstitialDidShown();

	void interstitialDisappear();
}
