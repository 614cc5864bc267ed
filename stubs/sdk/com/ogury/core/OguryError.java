package com.ogury.core;

/** Stand-in for the Ogury SDK's error: a code and a message. */
public class OguryError extends Exception {
	private final int errorCode;

	public OguryError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
