package com.mngads.listener;

import com.mngads.MNGNativeObject;

/** Stand-in for the Bluestack (mngads) stack's listener of a Criteo native build. */
public interface CriteoNativeAdListener {
	void nativeCriteoDidLoad(MNGNativeObject nativeObject);

	void nativeCriteoDidFail(Exception e);
}
