/*
 * Adds the showPrivateAlbums flag to the single-user reading of SaxGetUserToLiveHandler; the flag
 * stays false when the element is absent or its text is not true, ignoring case.
 */
package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.SAXException;

/**
 * Reads a profile: the &lt;user&gt; and &lt;showPrivateAlbums&gt;.
 */
public class SaxGetProfileHandler extends SaxGetUserToLiveHandler {

	private boolean showPrivateAlbums;

	public boolean isShowPrivateAlbums() {
		return showPrivateAlbums;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("showPrivateAlbums")) {
			showPrivateAlbums = getBool(buffer);
		}
	}
}
