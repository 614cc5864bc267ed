package com.mngads.listener;

/** Stand-in for the Bluestack (mngads) SDK's click listener. */
public interface MNGClickListener {
	void onAdClicked();
}
