/*
 * Reads an account's pseudo and password from the XML: when a pseudo or password element closes,
 * the text held in the inherited buffer is stored for the getters.
 */
package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.SAXException;

/**
 * Reads the &lt;pseudo&gt; and &lt;password&gt; of an account.
 */
public class SaxPseudoAndPwdHandler extends SaxHandler {

	/**
	 * Stays null until a pseudo element ends; a later one replaces it.
	 */
	private String pseudo;
	private String password;

	public String getPseudo() {
		return pseudo;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("pseudo")) {
			pseudo = getString(buffer);
		}
		else if (localName.equals("password")) {
			password = getString(buffer);
		}
	}
}
