package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

import org.xml.sax.SAXException;

/**
 * Reads a profile: the &lt;user&gt; and &lt;showPrivateAlbums&gt;.
 */
public class SaxGetProfileHandler extends SaxBeansHandler {

	private User user = null;
	private boolean showPrivateAlbums;

	public User getUser() {
		return user;
	}

	public boolean isShowPrivateAlbums() {
		return showPrivateAlbums;
	}

	@Override
	protected void onUser(User user) {
		this.user = user;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("showPrivateAlbums")) {
			showPrivateAlbums = getBool(buffer);
		}
	}
}
