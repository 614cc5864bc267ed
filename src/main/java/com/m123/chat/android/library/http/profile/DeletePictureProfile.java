/*
 * Calls "profile/content/delete" with only the session and configuration given to the superclass,
 * adding no arguments. The reply goes to an empty handler and afterParsing reads nothing.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class DeletePictureProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/content/delete";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public DeletePictureProfile(String configurationId, String sessionIdentifier) {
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
