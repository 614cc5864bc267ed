package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

import org.xml.sax.SAXException;

/**
 * Reads the &lt;messageId&gt; of a sent message and the recipient &lt;user&gt;.
 */
public class SaxSendMessageHandler extends SaxBeansHandler {

	private long messageId;
	private User user = null;

	public long getMessageId() {
		return messageId;
	}

	public User getUser() {
		return user;
	}

	@Override
	protected void onUser(User user) {
		this.user = user;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("messageId")) {
			messageId = getLong(buffer);
		}
	}
}
