/*
 * Asks content/album/remove to delete one album item by id within the session; the reply holds
 * only an error code, so success means getErrorCode() returns 0 after run().
 */
package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Deletes an album item of the logged-in user.
 */
public class RemoveContentAlbum extends LoggedRequest {
	private static final String HTTP_FUNCTION = "content/album/remove";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public RemoveContentAlbum(String configurationId, String sessionIdentifier, String contentId) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// A null contentId is dropped from the form body, so the call would go out without it.
		addArguments("contentId", contentId);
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
