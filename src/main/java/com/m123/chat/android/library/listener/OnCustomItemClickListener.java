package com.m123.chat.android.library.listener;

import android.view.View;

/**
 * Callback of a button inside a list row (e.g. the Delete button of a swiped contact).
 */
public interface OnCustomItemClickListener {

	/**
	 * Called when the delete button of the row at position is clicked.
	 *
	 * @param view the clicked view
	 * @param position the row position in the adapter
	 */
	void OnDeleteItemClick(View view, int position);
}
