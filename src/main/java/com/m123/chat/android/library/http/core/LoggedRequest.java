package com.m123.chat.android.library.http.core;

import android.os.Handler;

/**
 * A chat-server call made within a session: also sends the session identifier (given by the
 * login reply) as "sessionIdentifier".
 */
public abstract class LoggedRequest extends ChatRequest {

	protected LoggedRequest(Handler handler, String function, String sessionIdentifier, String configurationId) {
		super(handler, function, configurationId);
		addArguments("sessionIdentifier", sessionIdentifier);
	}

	protected LoggedRequest(String function, String sessionIdentifier, String configurationId) {
		this(null, function, sessionIdentifier, configurationId);
	}
}
