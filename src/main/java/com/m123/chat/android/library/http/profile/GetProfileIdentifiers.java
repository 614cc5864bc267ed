/*
 * Retrieves the pseudo and password linked to an email through "profile/identifiers/get", without
 * a session. A pseudo-and-password handler reads the reply, and afterParsing copies both values
 * into fields for the getters.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxPseudoAndPwdHandler;

import org.xml.sax.XMLReader;

public class GetProfileIdentifiers extends ChatRequest {
	private static final String HTTP_FUNCTION = "profile/identifiers/get";
	private SaxPseudoAndPwdHandler saxHandler = new SaxPseudoAndPwdHandler();
	/**
	 * Both fields stay null until afterParsing runs.
	 */
	private String pseudo;
	private String password;

	public GetProfileIdentifiers(String configurationId, String email) {
		super(HTTP_FUNCTION, configurationId);
        addArguments("email", email);
        // configurationId is sent explicitly after the email, as well as being passed to the
        // superclass.
        addArguments("configurationId", configurationId);
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		pseudo = saxHandler.getPseudo();
		password = saxHandler.getPassword();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public String getPseudo() {
		return pseudo;
	}

	public String getPassword() {
		return password;
	}
}
