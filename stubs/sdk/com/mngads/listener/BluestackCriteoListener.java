package com.mngads.listener;

import com.criteo.publisher.Bid;
import com.mngads.util.MNGStackHB;

/**
 * Stand-in for the Bluestack (mngads) header-bidding stack's listener that a Criteo bidder reports
 * its bid (or its failure) to.
 */
public interface BluestackCriteoListener {
	void loadCriteo(String tokenKey, String displayUrl, MNGStackHB stackHB, String adUnitId, String price, String bidId, Bid bid);

	void failCriteo(String tokenKey, String displayUrl, String price, MNGStackHB stackHB);
}
