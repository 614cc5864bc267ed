package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.SAXException;

/**
 * Reads a reply whose payload is one int &lt;value&gt;.
 */
public class SaxIntHandler extends SaxHandler {

	private int value;

	public int getValue() {
		return value;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("value")) {
			value = getInt(buffer);
		}
	}
}
