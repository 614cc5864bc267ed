package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.SAXException;

/**
 * Reads a reply whose payload is one long &lt;value&gt;.
 */
public class SaxLongHandler extends SaxHandler {

	private long value;

	public long getValue() {
		return value;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("value")) {
			value = getLong(buffer);
		}
	}
}
