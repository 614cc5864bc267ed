/*
 * Requests the last RTDN state of each product of the signed-in user, using the given session, and
 * parses the XML reply into a list through a dedicated SAX handler.
 */
package com.m123.chat.android.library.http.billing;

import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxLastRTDNProductsStateHandler;

import org.xml.sax.XMLReader;

import java.util.List;

/**
 * Reads the last store notification state of each subscription of the signed-in user.
 */
public class GetLastRTDNProductsState extends LoggedRequest {
	private static final String HTTP_FUNCTION = "billing/rtdn/last/get";
	/**
	 * One handler per request: the same instance is attached to the reader and returned by
	 * getSaxHandler.
	 */
	private SaxLastRTDNProductsStateHandler saxHandler = new SaxLastRTDNProductsStateHandler();
	private List<LastRTDNProductState> productsState;

	public GetLastRTDNProductsState(String configurationId, String sessionIdentifier) {
		// The parent receives the session identifier before the configuration id, the reverse of
		// this constructor's order.
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// productsState stays null until afterParsing has run.
		productsState = saxHandler.getProductsState();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public List<LastRTDNProductState> getProductsState() {
		return productsState;
	}
}
