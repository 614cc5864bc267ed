package com.m123.chat.android.library.bean;

/**
 * Result of an Rx call of the Manager: the server's error code (0 = success), or an abort when the
 * call could not be made (no answer from the server).
 */
public class CallResult {

	private final int code;
	private final boolean abort;

	public CallResult(int code) {
		this(code, false);
	}

	public CallResult(int code, boolean abort) {
		this.code = code;
		this.abort = abort;
	}

	public boolean isSuccess() {
		return !abort && code == 0;
	}

	public boolean isAbort() {
		return abort;
	}

	public boolean is(int code) {
		return !abort && this.code == code;
	}
}
