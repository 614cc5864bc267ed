package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.SAXException;

/**
 * Reads a reply whose payload is one boolean &lt;value&gt;.
 */
public class SaxBooleanHandler extends SaxHandler {

	private boolean value;

	public boolean isValue() {
		return value;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("value")) {
			value = getBool(buffer);
		}
	}
}
