/*
 * Asks "checkdnsforemail", without a session, whether an email passes a DNS check. A boolean
 * handler parses the reply, and afterParsing copies it into dnsValid.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxBooleanHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class CheckDnsForEmail extends ChatRequest {
	private static final String HTTP_FUNCTION = "checkdnsforemail";
	/**
	 * False until afterParsing runs, so an unparsed request reports the address as invalid.
	 */
	private boolean dnsValid = false;
	private SaxBooleanHandler saxHandler = new SaxBooleanHandler();

	public CheckDnsForEmail(String configurationId, String email) {
		super(null, HTTP_FUNCTION, configurationId);
		addArguments("email", email);
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		dnsValid = saxHandler.isValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public boolean isDnsValid() {
		return dnsValid;
	}
}
