/*
 * Posts the user's height and weight to profile/personal/update within the session; the reply
 * carries only an error code, checked with getErrorCode() after run().
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Saves the logged-in user's height (cm) and weight (kg); 0 clears a value.
 */
public class UpdatePersonalInformationsProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/personal/update";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public UpdatePersonalInformationsProfile(String configurationId, String sessionIdentifier, int height, int weight) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// Both are always sent as decimal strings after configurationId and sessionIdentifier, in
		// insertion order; e.g. height 180 and weight 75 end the body with height=180&weight=75.
		// Pass 0 to clear one.
		addArguments("height", Integer.toString(height));
		addArguments("weight", Integer.toString(weight));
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
