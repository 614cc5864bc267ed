package com.criteo.publisher;

/** Stand-in for the Criteo publisher SDK's banner listener. */
public interface CriteoBannerAdListener {
	void onAdReceived(CriteoBannerView view);

	void onAdFailedToReceive(CriteoErrorCode code);

	void onAdClicked();

	void onAdLeftApplication();
}
