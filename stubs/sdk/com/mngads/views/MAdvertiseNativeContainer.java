package com.mngads.views;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Bluestack (mngads) SDK's native-ad container view. */
public class MAdvertiseNativeContainer extends FrameLayout {
	public MAdvertiseNativeContainer(Context context) {
		super(context);
	}
}
