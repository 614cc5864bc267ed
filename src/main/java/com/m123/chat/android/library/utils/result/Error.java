package com.m123.chat.android.library.utils.result;

/**
 * A failed result and its error code (never 0).
 */
public class Error<T> extends ChatResult<T> {
	private final int errorCode;

	public Error(int errorCode) {
		this.errorCode = errorCode;
	}
}
