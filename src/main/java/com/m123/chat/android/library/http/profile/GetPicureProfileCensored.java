/*
 * Asks "isprofilepicturecensored", within a session, whether the profile picture is censored. A
 * boolean handler parses the reply, and afterParsing stores it for getCensored.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxBooleanHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class GetPicureProfileCensored extends LoggedRequest {
	private static final String HTTP_FUNCTION = "isprofilepicturecensored";
	/**
	 * Defaults to false, so before parsing getCensored reports the picture as not censored.
	 */
	private boolean censored;
	private SaxBooleanHandler saxHandler = new SaxBooleanHandler();

	public GetPicureProfileCensored(String configurationId, String sessionIdentifier) {
		// No arguments are added beyond what the superclass receives.
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		censored = saxHandler.isValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * @return the censored  (true if censored)
	 */
	public boolean getCensored() {
		return censored;
	}

}
