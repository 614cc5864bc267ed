package com.mngads.listener;

import android.view.View;

import com.mngads.util.MNGFrame;

/** Stand-in for the Bluestack (mngads) SDK's banner listener: called members only. */
public interface MNGBannerListener {
	void bannerDidLoad(View view, int preferredHeightDp);

	void bannerDidFail(Exception e);

	void bannerResize(MNGFrame frame);
}
