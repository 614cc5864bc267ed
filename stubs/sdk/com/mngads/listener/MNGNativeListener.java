package com.mngads.listener;

import com.mngads.MNGNativeObject;

/** Stand-in for the Bluestack (mngads) SDK's native-ad listener: called members only. */
public interface MNGNativeListener {
	void nativeObjectDidLoad(MNGNativeObject nativeObject);

	void nativeObjectDidFail(Exception e);
}
