package com.criteo.publisher.advancednative;

import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.NativeAdUnit;

/**
 * Stand-in for the Criteo publisher SDK's native loader: called members only. loadAd() runs its
 * own auction for the unit and hands the won ad (or no fill) to the listener. The renderer is kept
 * for rendering, which nothing asks for here.
 */
public class CriteoNativeLoader {
	private final NativeAdUnit adUnit;
	private final CriteoNativeAdListener listener;
	private final CriteoNativeRenderer renderer;

	public CriteoNativeLoader(NativeAdUnit adUnit, CriteoNativeAdListener listener, CriteoNativeRenderer renderer) {
		this.adUnit = adUnit;
		this.listener = listener;
		this.renderer = renderer;
	}

	public void loadAd() {
		Criteo.getInstance().loadBid(adUnit, bid -> {
			if (bid == null) {
				listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
			} else {
				listener.onAdReceived(new CriteoNativeAd(adUnit.getAdUnitId(), bid.getPrice()));
			}
		});
	}
}
