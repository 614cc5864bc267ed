package com.criteo.publisher;

import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Criteo publisher SDK's entry point: called members only. Its auction takes
 * AUCTION_MS and answers on the main looper. A known ad unit (id "/networkCode/path", the network
 * code in digits) gets a bid whose CPM comes from the slot's area (w*h/10000; an interstitial
 * counts as 320x480, a native as 300x250); any other ad unit gets none (null).
 */
public final class Criteo {
	/** How long an auction takes, in ms. */
	public static final long AUCTION_MS = 200;
	private static Criteo instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Criteo() {
	}

	public static synchronized Criteo getInstance() {
		if (instance == null) {
			instance = new Criteo();
		}
		return instance;
	}

	public void loadBid(AdUnit adUnit, final BidResponseListener listener) {
		final Bid bid = auction(adUnit);
		handler.postDelayed(() -> listener.onResponse(bid), AUCTION_MS);
	}

	private static Bid auction(AdUnit adUnit) {
		String id = adUnit.getAdUnitId();
		if (id == null || !id.matches("/\\d+/.+")) {
			return null;
		}
		AdSize size = adUnit instanceof BannerAdUnit ? ((BannerAdUnit) adUnit).getSize()
				: adUnit instanceof InterstitialAdUnit ? new AdSize(320, 480) : new AdSize(300, 250);
		double price = Math.round(size.getWidth() * size.getHeight() / 100.0) / 100.0;
		return new Bid(adUnit, price, "crt:" + id + "?size=" + size.getWidth() + "x" + size.getHeight());
	}

	/** Puts the bid's keys ("crt_displayUrl", "crt_cpm") into a map ad object. */
	@SuppressWarnings("unchecked")
	public void enrichAdObjectWithBid(Object adObject, Bid bid) {
		if (adObject instanceof Map && bid != null) {
			((Map<String, String>) adObject).put("crt_displayUrl", bid.displayUrl);
			((Map<String, String>) adObject).put("crt_cpm", String.format(Locale.US, "%.2f", bid.getPrice()));
		}
	}
}
