/*
 * Asks "isemaildomainvalid", without a session, whether an email's domain is accepted. A boolean
 * handler reads the reply, and afterParsing stores it in domainValid.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxBooleanHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class IsEmailDomainValid extends ChatRequest {
	private static final String HTTP_FUNCTION="isemaildomainvalid";
	/**
	 * Starts false, so the domain counts as invalid until a reply has been parsed.
	 */
	private boolean domainValid =false;
	
	private SaxBooleanHandler saxHandler= new SaxBooleanHandler();

	public IsEmailDomainValid(String configurationId, String email) {
		super(null, HTTP_FUNCTION, configurationId);
		// Only the email is sent; configurationId reaches the superclass alone.
		addArguments("email", email);
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		domainValid = saxHandler.isValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * @return the domainValid
	 */
	public boolean isDomainValid() {
		return domainValid;
	}
}
