/*
 * Asks "dialog/messages/get/new/count" for a count of new messages within a session. An integer
 * handler reads the reply. afterParsing turns that integer into a Success, or into an Error
 * holding errorCode when the code is non-zero.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import org.xml.sax.XMLReader;

public class GetNewMessagesCounter extends LoggedRequest {
	private static final String HTTP_FUNCTION = "dialog/messages/get/new/count";
	private SaxIntHandler saxHandler = new SaxIntHandler();
	/**
	 * Stays null until afterParsing, so getResult is only meaningful once the response has been
	 * parsed.
	 */
	private ChatResult<Integer> result = null;

	public GetNewMessagesCounter(String configurationId, String sessionIdentifier){
		// Passes null in the slot where SendMessage passes an Android Handler.
		super(null, HTTP_FUNCTION, sessionIdentifier, configurationId);
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
    protected void afterParsing() {
        if( errorCode == 0 ) {
            result = new Success<Integer>(saxHandler.getValue());
        } else {
            result = new com.m123.chat.android.library.utils.result.Error<Integer>(errorCode);
        }
    }

    public ChatResult<Integer> getResult() {
        return result;
    }

    @Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
