/*
 * Collects each top-level dialog into a list, in reply order, with its other user and messages
 * already attached by SaxBeansHandler.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.Dialog;

import java.util.ArrayList;

/**
 * Reads a list of &lt;dialog&gt;.
 */
public class SaxDialogsHandler extends SaxBeansHandler {

	private ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

	public ArrayList<Dialog> getDialogs() {
		return dialogs;
	}

	@Override
	protected void onDialog(Dialog dialog) {
		dialogs.add(dialog);
	}
}
