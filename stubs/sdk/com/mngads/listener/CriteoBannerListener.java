package com.mngads.listener;

import com.criteo.publisher.CriteoBannerView;

/** Stand-in for the Bluestack (mngads) stack's listener of a Criteo banner or infeed build. */
public interface CriteoBannerListener {
	void bannerCriteoDidLoad(CriteoBannerView view);

	void bannerCriteoDidFail(Exception e);

	void bannerCriteoDidClicked();
}
