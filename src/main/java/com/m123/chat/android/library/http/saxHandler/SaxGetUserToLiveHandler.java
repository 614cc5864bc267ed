package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

/**
 * Reads one &lt;user&gt; (null when the reply has none).
 */
public class SaxGetUserToLiveHandler extends SaxBeansHandler {

	private User user = null;

	public User getUser() {
		return user;
	}

	@Override
	protected void onUser(User user) {
		this.user = user;
	}
}
