package com.criteo.publisher.advancednative;

import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.Bid;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.NativeAdUnit;

/**
 * Stand-in for the Criteo publisher SDK's native loader: called members only. loadAd(bid) hands
 * the ad of a bid won for a native unit (or no fill) to the listener on the main looper. The
 * renderer is kept for rendering, which nothing asks for here.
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

	public void loadAd(final Bid bid) {
		final boolean shown = bid != null && bid.consumeFor(NativeAdUnit.class);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shown) {
				listener.onAdReceived(new CriteoNativeAd(adUnit.getAdUnitId(), bid.getPrice()));
			} else {
				listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
			}
		});
	}
}
