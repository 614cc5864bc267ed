package com.criteo.publisher;

import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.model.InterstitialAdUnit;

/**
 * Stand-in for the Criteo publisher SDK's interstitial: called members only. It loads a bid won
 * for an interstitial unit; there is no screen, so a shown interstitial opens and closes at once.
 * Results come on the main looper.
 */
public class CriteoInterstitial {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CriteoInterstitialAdListener listener;
	private boolean loaded;

	public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(Bid bid) {
		final boolean ok = bid != null && bid.consumeFor(InterstitialAdUnit.class);
		handler.post(() -> {
			loaded = ok;
			if (ok) {
				listener.onAdReceived(this);
			} else {
				listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			handler.post(() -> {
				listener.onAdOpened();
				listener.onAdClosed();
			});
		}
	}
}
