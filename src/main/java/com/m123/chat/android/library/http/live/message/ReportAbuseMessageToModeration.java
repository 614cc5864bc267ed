/*
 * Reports one message to moderation via "dialog/messages/abuse", sending the message id and a
 * free-text comment. The reply goes to an empty handler and nothing is read back.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class ReportAbuseMessageToModeration  extends LoggedRequest {

	private static final String HTTP_FUNCTION = "dialog/messages/abuse";
	private SaxEmptyHandler saxHandler= new SaxEmptyHandler();

	public ReportAbuseMessageToModeration(String configurationId, String sessionIdentifier, long messageId, String commentary) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		addArguments("messageId", Long.toString(messageId));
		// The commentary is sent as given, without the CDATA wrapping that SendMessage applies to
		// its text.
		addArguments("text", commentary);
	}

	@Override
    protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
    protected SaxHandler getSaxHandler() {
	    return saxHandler;
	}

	@Override
    protected void afterParsing() {
    }
}
