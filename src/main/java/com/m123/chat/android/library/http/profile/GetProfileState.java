/*
 * Reads an integer state for a given profile id from "profile/get/state" within a session. An
 * integer handler parses the reply, and afterParsing copies its value into state.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;

import org.xml.sax.XMLReader;

public class GetProfileState extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/get/state";
	private SaxIntHandler saxHandler = new SaxIntHandler();
	/**
	 * 0 until afterParsing runs, so an unparsed request looks the same as a state of 0.
	 */
	private int state;

	public GetProfileState(String configurationId, String sessionIdentifier, int profileId) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		 addArguments("profileId", Integer.toString(profileId));
		 // configurationId is sent explicitly as well as being passed to the superclass.
		 addArguments("configurationId", configurationId);
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		state = saxHandler.getValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public int getState() {
		return state;
	}
}
