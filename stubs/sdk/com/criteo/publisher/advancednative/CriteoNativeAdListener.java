package com.criteo.publisher.advancednative;

import com.criteo.publisher.CriteoErrorCode;

/** Stand-in for the Criteo publisher SDK's native-ad listener. */
public interface CriteoNativeAdListener {
	void onAdReceived(CriteoNativeAd nativeAd);

	void onAdFailedToReceive(CriteoErrorCode code);

	void onAdImpression();

	void onAdClicked();

	void onAdLeftApplication();

	void onAdClosed();
}
