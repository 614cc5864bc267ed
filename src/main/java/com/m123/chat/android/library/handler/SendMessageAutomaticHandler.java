package com.m123.chat.android.library.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.m123.chat.android.library.business.Manager;

/**
 * Receives the reply of an automatic message (SendMessage auto, e.g. the one sent to a user taken off
 * the blocked list) on the main thread and keeps the sent message in the dialog with its recipient.
 */
public class SendMessageAutomaticHandler extends Handler {
	private final Manager manager;

	public SendMessageAutomaticHandler(Manager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// 999008: sent; any other code is an error, and nothing is kept
		if (msg.what == 999008) {
			manager.addMessageSent(msg.getData());
		}
	}
}
