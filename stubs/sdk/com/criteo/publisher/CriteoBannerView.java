package com.criteo.publisher;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.criteo.publisher.model.BannerAdUnit;

/**
 * Stand-in for the Criteo publisher SDK's banner view: called members only. It shows a bid won for
 * a banner unit (its display URL as text) and reports the result on the main looper.
 */
public class CriteoBannerView extends FrameLayout {
	private final BannerAdUnit adUnit;
	private final Handler handler;
	private CriteoBannerAdListener listener;

	public CriteoBannerView(Context context, BannerAdUnit adUnit) {
		super(context);
		this.adUnit = adUnit;
		handler = new Handler(context.getMainLooper());
	}

	public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final Bid bid) {
		final boolean shown = bid != null && bid.consumeFor(BannerAdUnit.class)
				&& bid.adUnit.getAdUnitId().equals(adUnit.getAdUnitId());
		handler.post(() -> {
			if (listener == null) {
				return;
			}
			if (shown) {
				TextView creative = new TextView(getContext());
				creative.setText(bid.displayUrl);
				removeAllViews();
				addView(creative);
				listener.onAdReceived(this);
			} else {
				listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
		listener = null;
	}
}
