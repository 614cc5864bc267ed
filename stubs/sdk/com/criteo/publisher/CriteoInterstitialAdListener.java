package com.criteo.publisher;

/** Stand-in for the Criteo publisher SDK's interstitial listener. */
public interface CriteoInterstitialAdListener {
	void onAdReceived(CriteoInterstitial interstitial);

	void onAdFailedToReceive(CriteoErrorCode code);

	void onAdOpened();

	void onAdClosed();

	void onAdClicked();

	void onAdLeftApplication();
}
