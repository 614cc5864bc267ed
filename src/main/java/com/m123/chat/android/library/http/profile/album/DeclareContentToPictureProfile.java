package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxContentsHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Makes an album photo the logged-in user's profile picture, which then waits for moderation
 * (4003 when a profile picture is already in moderation). The reply holds the new picture.
 */
public class DeclareContentToPictureProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "content/album/profilepicture";
	private SaxContentsHandler saxHandler = new SaxContentsHandler();
	private List<Content> contents = new ArrayList<Content>();

	public DeclareContentToPictureProfile(String configurationId, String sessionIdentifier, String contentId) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		addArguments("contentId", contentId);
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		if (errorCode == 0) {
			contents = saxHandler.getContents();
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public List<Content> getContents() {
		return contents;
	}
}
