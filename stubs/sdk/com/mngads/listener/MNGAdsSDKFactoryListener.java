package com.mngads.listener;

/** Stand-in for the Bluestack (mngads) SDK's initialisation listener. */
public interface MNGAdsSDKFactoryListener {
	void onMNGAdsSDKFactoryDidFinishInitializing();

	void onMNGAdsSDKFactoryDidFailInitialization(Exception exception);
}
