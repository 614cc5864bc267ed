package com.m123.chat.android.library.http.saxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the reply handlers. Every reply is (full list of elements: PROTOCOL.md)
 * <pre>
 * &lt;response&gt;&lt;errorCode&gt;N&lt;/errorCode&gt; payload &lt;/response&gt;
 * </pre>
 * errorCode 0 (or absent) = success. Payload elements by handler, matched on the local name:
 * <ul>
 * <li>Boolean / Int / Long: &lt;value&gt;; Empty: none; PseudoAndPwd: &lt;pseudo&gt;, &lt;password&gt;;
 * GetNewCredit: &lt;newCredit&gt;, &lt;subscription&gt;.</li>
 * <li>Beans (see SaxBeansHandler): &lt;user&gt;, &lt;content&gt;, &lt;albumContent&gt;, &lt;dialog&gt;,
 * &lt;message&gt;; Users / GetUserToLive: &lt;user&gt;*; Contents: &lt;content&gt;*; Dialogs:
 * &lt;dialog&gt;*; SendMessage: &lt;messageId&gt; + &lt;user&gt;; GetProfile: &lt;user&gt; +
 * &lt;showPrivateAlbums&gt;; LoginProfile: &lt;user&gt; (me), &lt;buddies&gt;&lt;user&gt;*,
 * &lt;blacklist&gt;&lt;user&gt;*, &lt;nbNewFollowers&gt;, &lt;sessionIdentifier&gt;.</li>
 * </ul>
 */
public abstract class SaxHandler extends DefaultHandler {

	/** Text of the current element; each start element opens a new one. */
	protected StringBuffer buffer = null;

	private int errorCode = 0;

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		buffer = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (buffer != null) {
			buffer.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (localName.equals("errorCode")) {
			errorCode = getInt(buffer);
		}
	}

	/** The trimmed text, null when empty. */
	protected String getString(StringBuffer buffer) {
		String text = buffer == null ? "" : buffer.toString().trim();
		return text.length() > 0 ? text : null;
	}

	/** The text as an int, 0 when empty. */
	protected int getInt(StringBuffer buffer) {
		String text = getString(buffer);
		return text == null ? 0 : Integer.parseInt(text);
	}

	/** The text as a long, 0 when empty. */
	protected long getLong(StringBuffer buffer) {
		String text = getString(buffer);
		return text == null ? 0 : Long.parseLong(text);
	}

	protected boolean getBool(StringBuffer buffer) {
		return Boolean.parseBoolean(getString(buffer));
	}
}
