/*
 * Builds beans from nested XML by keeping a stack of open beans. startElement pushes a new bean
 * for each bean element. endElement either closes the top bean and hands it to its parent or to a
 * subclass callback, or copies a leaf's text into a field of the top bean. Subclasses override
 * onUser, onContent or onDialog to collect top-level beans, and may add their own element handling
 * after calling super.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;

import java.util.ArrayDeque;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the handlers that read beans. &lt;user&gt;, &lt;content&gt;, &lt;albumContent&gt;,
 * &lt;dialog&gt; and &lt;message&gt; open a bean; a leaf element sets a field of the innermost open
 * bean; a closed bean goes to its parent (dialog: other user and messages; user: profile picture
 * and album items; message: contents) or, at top level, to onUser / onContent / onDialog.
 */
public abstract class SaxBeansHandler extends SaxHandler {

	/**
	 * Open beans, innermost on top; it is empty between top-level beans, which is how endBean sees
	 * that a bean has no parent.
	 */
	private ArrayDeque<Object> beans = new ArrayDeque<Object>();

	/**
	 * Hooks called once for each top-level bean when it closes; by default the bean is dropped.
	 */
	protected void onUser(User user) {
	}

	protected void onContent(Content content) {
	}

	protected void onDialog(Dialog dialog) {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Must run first: SaxHandler starts a fresh text buffer for every element, so when a leaf
		// ends, the buffer holds only that leaf's text.
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("user")) {
			beans.push(new User());
		}
		else if (localName.equals("content") || localName.equals("albumContent")) {
			beans.push(new Content());
		}
		else if (localName.equals("dialog")) {
			beans.push(new Dialog());
		}
		else if (localName.equals("message")) {
			beans.push(new Message());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Leaves outside any bean, such as errorCode or subclass elements, change nothing here;
		// the super call above still reads errorCode.
		Object bean = beans.peek();
		if (bean == null) {
			return;
		}
		if (localName.equals("user") || localName.equals("content") || localName.equals("albumContent")
				|| localName.equals("dialog") || localName.equals("message")) {
			// Popped before endBean so that peek gives the parent; e.g. in
			// <dialog><user>…</user></dialog> the user is popped and the dialog becomes its
			// parent.
			beans.pop();
			endBean(localName, bean, beans.peek());
		}
		else if (bean instanceof User) {
			setUserField((User) bean, localName);
		}
		else if (bean instanceof Content) {
			setContentField((Content) bean, localName);
		}
		else if (bean instanceof Message) {
			setMessageField((Message) bean, localName);
		}
	}

	/**
	 * A bean whose parent type is not matched below, e.g. a dialog nested in a user, is discarded.
	 */
	private void endBean(String localName, Object bean, Object parent) {
		if (parent instanceof Dialog) {
			if (bean instanceof User) {
				((Dialog) parent).setOtherUser((User) bean);
			}
			else if (bean instanceof Message) {
				((Dialog) parent).getMessages().add((Message) bean);
			}
		}
		else if (parent instanceof User && bean instanceof Content) {
			// albumContent adds to the user's album list, while a plain content replaces the
			// user's single profile picture.
			if (localName.equals("albumContent")) {
				((User) parent).addContentAlbum((Content) bean);
			}
			else {
				((User) parent).setContent((Content) bean);
			}
		}
		else if (parent instanceof Message && bean instanceof Content) {
			((Message) parent).getContents().add((Content) bean);
		}
		else if (parent == null) {
			if (bean instanceof User) {
				onUser((User) bean);
			}
			else if (bean instanceof Content) {
				onContent((Content) bean);
			}
			else if (bean instanceof Dialog) {
				onDialog((Dialog) bean);
			}
		}
	}

	private void setUserField(User user, String localName) {
		if (localName.equals("id")) {
			// getInt and getLong throw NumberFormatException on non-numeric text; it ends the
			// parse, and ChatRequest.run turns it into ERROR_NO_RESPONSE.
			user.setId(getInt(buffer));
		}
		else if (localName.equals("persistentId")) {
			user.setPersistentId(getString(buffer));
		}
		else if (localName.equals("volatileId")) {
			user.setVolatileId(getLong(buffer));
		}
		else if (localName.equals("nickname")) {
			user.setNickname(getString(buffer));
		}
		else if (localName.equals("sex")) {
			user.setSex(getInt(buffer));
		}
		else if (localName.equals("connected")) {
			user.setConnected(getBool(buffer));
		}
		else if (localName.equals("age")) {
			user.setAge(getInt(buffer));
		}
		else if (localName.equals("country")) {
			user.setCountry(getString(buffer));
		}
		else if (localName.equals("lastConnection")) {
			user.setLastConnection(getLong(buffer));
		}
		else if (localName.equals("vip")) {
			user.setVip(getBool(buffer));
		}
		else if (localName.equals("latitude")) {
			user.setLatitude(getString(buffer));
		}
		else if (localName.equals("longitude")) {
			user.setLongitude(getString(buffer));
		}
		else if (localName.equals("comment")) {
			user.setComment(getString(buffer));
		}
		else if (localName.equals("serviceType")) {
			user.setServiceType(getInt(buffer));
		}
		else if (localName.equals("height")) {
			user.setHeight(getInt(buffer));
		}
		else if (localName.equals("weight")) {
			user.setWeight(getInt(buffer));
		}
		else if (localName.equals("interest")) {
			// Each interest element appends, so the reply's order is kept.
			user.getInterests().add(getString(buffer));
		}
		else if (localName.equals("datingSex") || localName.equals("datingType")) {
			// The dating object is made on the first datingSex or datingType, so this code creates
			// none for a user without either.
			if (user.getDatingInformations() == null) {
				user.setDatingInformations(new DatingInformations());
			}
			if (localName.equals("datingSex")) {
				user.getDatingInformations().setSex(getInt(buffer));
			}
			else {
				user.getDatingInformations().setType(getInt(buffer));
			}
		}
	}

	private void setContentField(Content content, String localName) {
		if (localName.equals("id")) {
			content.setId(getString(buffer));
		}
		else if (localName.equals("type")) {
			content.setType(getInt(buffer));
		}
		else if (localName.equals("base")) {
			content.setBase(getString(buffer));
		}
		else if (localName.equals("externalUrl")) {
			content.setExternalUrl(getString(buffer));
		}
		else if (localName.equals("status")) {
			content.setStatus(getInt(buffer));
		}
	}

	private void setMessageField(Message message, String localName) {
		if (localName.equals("id")) {
			message.setId(getLong(buffer));
		}
		else if (localName.equals("senderPersistentIdentification")) {
			message.setSenderPersistentIdentification(getString(buffer));
		}
		else if (localName.equals("text")) {
			message.setText(getString(buffer));
		}
		else if (localName.equals("date")) {
			// Passed to Date(long) as milliseconds since the epoch; an empty date gives the epoch
			// itself.
			message.setDate(new Date(getLong(buffer)));
		}
		else if (localName.equals("isRead")) {
			message.setIsRead(getBool(buffer));
		}
		else if (localName.equals("sendAuto")) {
			message.setPropertyMessageSendAuto(getBool(buffer));
		}
		else if (localName.equals("stateRead")) {
			message.setPropertyMessageStateRead(getBool(buffer));
		}
	}
}
