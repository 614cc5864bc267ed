package com.mngads.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the Bluestack (mngads) header-bidding debug stack: records one bidder's start, its
 * end status ("1" bid, "2" no bid, "3" time out) and the time it took.
 */
public class MNGStackHB {
	private final String sdkName;
	private String timeout;
	private String status;
	private long startMs;
	private long durationMs;

	public MNGStackHB(String sdkName) {
		this.sdkName = sdkName;
	}

	public void onStart(String timeoutMs) {
		timeout = timeoutMs;
		startMs = SystemClock.uptimeMillis();
	}

	public void onEnd(String status) {
		this.status = status;
		durationMs = SystemClock.uptimeMillis() - startMs;
		Log.d("MNGStackHB", toString());
	}

	@Override
	public String toString() {
		return sdkName + " status=" + status + " in " + durationMs + "/" + timeout + " ms";
	}
}
