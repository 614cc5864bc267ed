/*
 * Sends three integer choices of the signed-in user to profile/dating/update and reads a reply
 * that carries only the error code, so the outcome is known only through getErrorCode() after
 * run().
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Saves what the logged-in user looks for: service type (1 friendship, 2 dating, 3 both), dating\n * sex (1 man, 2 woman, 3 both) and dating type (1 fun, 2 serious, 3 both).
 */
public class UpdateDatingInformationsProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/dating/update";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public UpdateDatingInformationsProfile(String configurationId, String sessionIdentifier, int serviceType, int datingSex, int datingType) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// The ints go as decimal strings, so none is null and all three fields are always sent;
		// nothing here checks the 1 to 3 ranges, so the server decides what other values give.
		addArguments("serviceType", Integer.toString(serviceType));
		addArguments("datingSex", Integer.toString(datingSex));
		addArguments("datingType", Integer.toString(datingType));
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
