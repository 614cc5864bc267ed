/*
 * Marks one message as read through "dialog/messages/mark/read". Once the empty reply is parsed,
 * it reports the outcome by passing errorCode to sendMessage.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class MarkMessageAsRead extends LoggedRequest {
	private static final String HTTP_FUNCTION = "dialog/messages/mark/read";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();
	
	public MarkMessageAsRead(String configurationId, String sessionIdentifier, long messageId) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// A single id is sent as decimal text under the plural name messagesIds, so 42 becomes
		// "42".
		addArguments("messagesIds", Long.toString(messageId));
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Runs whatever errorCode is, so 0 and error codes take the same route.
		sendMessage(errorCode);
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
