/*
 * Reads a login reply by routing each top-level user from SaxBeansHandler. While a buddies or
 * blacklist element is open, the user is appended to that list; otherwise it becomes the signed-in
 * user. The session identifier and the new-follower count are read as plain leaves.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a login reply: the signed-in &lt;user&gt;, the &lt;user&gt;s inside &lt;buddies&gt; and
 * &lt;blacklist&gt;, &lt;nbNewFollowers&gt; and &lt;sessionIdentifier&gt;.
 */
public class SaxLoginProfileHandler extends SaxBeansHandler {

	private User user = null;
	private ArrayList<User> buddyList = new ArrayList<User>();
	private ArrayList<User> blackList = new ArrayList<User>();
	private int nbNewFollowers;
	private String sessionIdentifier = null;
	/** The list being read, null outside the list elements. */
	private ArrayList<User> list = null;

	public User getUser() {
		return user;
	}

	public ArrayList<User> getBuddyList() {
		return buddyList;
	}

	public ArrayList<User> getBlackList() {
		return blackList;
	}

	public int getNbNewFollowers() {
		return nbNewFollowers;
	}

	public String getSessionIdentifier() {
		return sessionIdentifier;
	}

	@Override
	protected void onUser(User user) {
		// A user outside both lists replaces any earlier one, so the last such user in the reply
		// is kept.
		if (list != null) {
			list.add(user);
		}
		else {
			this.user = user;
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Set after super so the buffer reset still happens; users inside buddies count as top
		// level for SaxBeansHandler, since the list element opens no bean.
		if (localName.equals("buddies")) {
			list = buddyList;
		}
		else if (localName.equals("blacklist")) {
			list = blackList;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("buddies") || localName.equals("blacklist")) {
			list = null;
		}
		else if (localName.equals("nbNewFollowers")) {
			nbNewFollowers = getInt(buffer);
		}
		else if (localName.equals("sessionIdentifier")) {
			sessionIdentifier = getString(buffer);
		}
	}
}
