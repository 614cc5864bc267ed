/*
 * Requests the application configuration without a session and parses the XML reply with a
 * configuration SAX handler, exposing the parsed result afterwards.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxConfigurationHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Reads the configuration of the application (no session needed): refused private DNS, country
 * redirects, lowest allowed version, check delays, store products.
 */
public class GetConfiguration extends ChatRequest {
	private static final String HTTP_FUNCTION = "configuration/get";
	/**
	 * One handler per request: the same instance is attached to the reader and returned by
	 * getSaxHandler.
	 */
	private SaxConfigurationHandler saxHandler = new SaxConfigurationHandler();
	private Configuration configuration;

	public GetConfiguration(String configurationId) {
		super(null, HTTP_FUNCTION, configurationId);
	}

	@Override
	protected void beforeParsing(XMLReader reader) {
		reader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// configuration stays null until afterParsing has run, so getConfiguration is meaningful
		// only after the request completes.
		configuration = saxHandler.getConfiguration();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
