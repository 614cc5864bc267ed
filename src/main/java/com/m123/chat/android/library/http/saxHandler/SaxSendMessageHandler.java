package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.SAXException;

/**
 * Reads the &lt;messageId&gt; of a sent message and the recipient &lt;user&gt;.
 */
public class SaxSendMessageHandler extends SaxGetUserToLiveHandler {

	private long messageId;

	public long getMessageId() {
		return messageId;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("messageId")) {
			messageId = getLong(buffer);
		}
	}
}
