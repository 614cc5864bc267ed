/*
 * Calls "profile/delete" with only the session and configuration given to the superclass, adding
 * no arguments. The reply is consumed by an empty handler, and afterParsing has nothing to copy
 * out.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class DeleteProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/delete";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public DeleteProfile(String configurationId, String sessionIdentifier) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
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
