/*
 * Pairs one other user with the messages exchanged with them. The list starts empty and is handed
 * out live, so callers add messages through getMessages.
 */
package com.m123.chat.android.library.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation with another user and its messages.
 */
public class Dialog {

	private User otherUser;
	private List<Message> messages = new ArrayList<Message>();

	public User getOtherUser() {
		return otherUser;
	}

	public void setOtherUser(User otherUser) {
		this.otherUser = otherUser;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
