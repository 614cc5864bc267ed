package com.mngads.util;

import java.util.Map;

/**
 * Stand-in for the Bluestack (mngads) header-bidding stack's server entry: the parameters the stack
 * gives a bidder (e.g. "adUnitId", "SlotSize", "timeoutms").
 */
public class MNGServer {
	private final Map<String, Object> parameter;

	public MNGServer(Map<String, Object> parameter) {
		this.parameter = parameter;
	}

	public Map<String, Object> getParameter() {
		return parameter;
	}
}
