package com.m123.chat.android.library.utils.result;

/**
 * A successful result and its value.
 */
public class Success<T> extends ChatResult<T> {
	private final T value;

	public Success(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
