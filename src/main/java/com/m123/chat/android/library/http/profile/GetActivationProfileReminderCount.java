/*
 * Asks the server, within the session, for the activation reminder count and keeps it. run() posts
 * to profile/get/activationremindercount, the SaxIntHandler reads the reply's <value>, and
 * afterParsing copies that value into count.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;

import org.xml.sax.XMLReader;

/**
 * Reads how many activation reminders the server sent for the signed-in profile (4 or -4: the
 * profile was closed without being activated).
 */
public class GetActivationProfileReminderCount extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/get/activationremindercount";
	private SaxIntHandler saxHandler = new SaxIntHandler();
	private int count;

	public GetActivationProfileReminderCount(String configurationId, String sessionIdentifier) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Copied even when the call failed: the handler's value stays 0 unless a <value> was read,
		// so getCount() gives 0 after a network error; check getErrorCode() first.
		count = saxHandler.getValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public int getCount() {
		return count;
	}
}
