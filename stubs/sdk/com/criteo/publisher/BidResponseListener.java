package com.criteo.publisher;

/** Stand-in for the Criteo publisher SDK's bid listener: a null bid means no bid. */
public interface BidResponseListener {
	void onResponse(Bid bid);
}
