/*
 * Posts new profile description text to profile/description/update within the session; the reply
 * holds only an error code, read through getErrorCode().
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Replaces the logged-in user's profile description (2017 when the text is not allowed).
 */
public class UpdateDescriptionProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/description/update";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public UpdateDescriptionProfile(String configurationId, String sessionIdentifier, String description) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// ChatRequest leaves a null description out of the form body and URL-encodes the text as
		// UTF-8, so any characters may be passed.
		addArguments("description", description);
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
