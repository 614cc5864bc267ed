package com.m123.chat.android.library.bean.rtdn;

/**
 * Last state the store reported (real-time developer notification) for one subscription sku of the
 * user: 1 recovered, 2 renewed, 3 canceled, 4 purchased, 5 on hold, 6 in grace period,
 * 7 restarted, 12 revoked, 13 expired.
 */
public class LastRTDNProductState {

	private String sku;
	private int state;

	public LastRTDNProductState(String sku, int state) {
		this.sku = sku;
		this.state = state;
	}

	public String getSku() {
		return sku;
	}

	public int getState() {
		return state;
	}
}
