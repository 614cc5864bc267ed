package com.m123.chat.android.library.listener;

import android.view.View;

/**
 * Click listener of a row button that reports the row position to an {@link OnCustomItemClickListener}.
 */
public class CustomItemOnClickListener implements View.OnClickListener {
	private final OnCustomItemClickListener callback;
	private final int position;

	public CustomItemOnClickListener(OnCustomItemClickListener callback, int position) {
		this.callback = callback;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		callback.OnDeleteItemClick(view, position);
	}
}
