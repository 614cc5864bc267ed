/*
 * Posts a content id and a target album status to content/album/move within the session; the reply
 * holds only an error code.
 */
package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Moves an album item of the logged-in user to the other album (1 private, 2 public).
 */
public class MoveContentAlbum extends LoggedRequest {
	private static final String HTTP_FUNCTION = "content/album/move";
	private SaxEmptyHandler saxHandler = new SaxEmptyHandler();

	public MoveContentAlbum(String configurationId, String sessionIdentifier, String contentId, int albumStatus_Id) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		addArguments("contentId", contentId);
		// The form field name albumStatus_Id is sent as written; the int goes out in decimal, e.g.
		// 2 for the public album, and is not checked here.
		addArguments("albumStatus_Id", Integer.toString(albumStatus_Id));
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
