/*
 * Sends a chat message through one of three server functions, chosen by constructor: plain send,
 * automatic send on behalf of a sender, or send with a sender identification and read state. Each
 * constructor keeps local copies of the text and content and adds its own extra arguments first,
 * then the shared ones. After parsing, afterParsing posts either code 999008 with a bundle
 * describing the sent message or errorCode, attaching the receiver pseudo when one is stored.
 */
package com.m123.chat.android.library.http.live.message;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxSendMessageHandler;

import org.xml.sax.XMLReader;

public class SendMessage extends LoggedRequest {
	private static final String HTTP_FUNCTION = "dialog/messages/send";
	private static final String HTTP_FUNCTION_AUTO = "dialog/messages/send/auto";
	private static final String HTTP_FUNCTION_BY_ID_AND_READSTATE = "dialog/messages/sendByIdentificationAndReadState";
	/**
	 * Set only by the first two constructors, and read only on the error path.
	 */
	private String messageReceiverPseudo = null;
	/**
	 * Set only by the automatic constructor; when non-empty it marks the success bundle as
	 * automatic.
	 */
	private String senderPersistentId = null;
	private SaxSendMessageHandler saxHandler= new SaxSendMessageHandler();
	//local copy
	private String text;
	/**
	 * Kept so afterParsing can put the sent content into the success bundle.
	 */
	private Content content;

	/**
	 * Send message to identified user
	 */
	public SendMessage(String configurationId, Handler handler, String sessionIdentifier, long recipientVolatileId, String recipientPersistentId, String text, long originalMessageId, Content content, String messageReceiverPseudo, short priority) {
		super(handler, HTTP_FUNCTION, sessionIdentifier, configurationId);
		this.text = text;
		this.content = content;
		this.messageReceiverPseudo = messageReceiverPseudo;
		addArguments(recipientVolatileId, recipientPersistentId, text, originalMessageId, content, priority);
	}

	/**
	 * Send automatic message to identified user on behalf of the given sender
	 */
	public SendMessage(String configurationId, Handler handler, String sessionIdentifier, long recipientVolatileId, String recipientPersistentId, String text, long originalMessageId, Content content, String messageReceiverPseudo, short priority, String senderPersistentId){
		super(handler, HTTP_FUNCTION_AUTO, sessionIdentifier, configurationId);
		this.text = text;
		this.content = content;
		this.messageReceiverPseudo = messageReceiverPseudo;
		this.senderPersistentId = senderPersistentId;
		// The sender id is both stored and sent as senderIdentification, ahead of the shared
		// arguments.
		addArguments("senderIdentification", senderPersistentId);
		addArguments(recipientVolatileId, recipientPersistentId, text, originalMessageId, content, priority);
	}
	
	/**
	 * Send message with a sender identification and a read state
	 */
	public SendMessage(String configurationId, Handler handler, String sessionIdentifier, long recipientVolatileId, String recipientPersistentId, String text, long originalMessageId, Content content, short priority, String senderIdentification, boolean readState){
		// This form stores no receiver pseudo or senderPersistentId. Its success bundle therefore
		// never has messageAutomatic, and its errors are posted without a pseudo.
		super(handler, HTTP_FUNCTION_BY_ID_AND_READSTATE, sessionIdentifier, configurationId);
		this.text = text;
		this.content = content;
		addArguments("senderIdentification", senderIdentification);
		addArguments("readState", Boolean.toString(readState));
		addArguments(recipientVolatileId, recipientPersistentId, text, originalMessageId, content, priority);
	}

	/**
	 * Shared by all three constructors. Adds recipientVolatileId, recipientPersistentId and text,
	 * then the optional originalMessageId and contents, and finally priority.
	 */
	private void addArguments(long recipientVolatileId, String recipientPersistentId, String text, long originalMessageId, Content content, short priority){
		addArguments("recipientVolatileId", Long.toString(recipientVolatileId));
		addArguments("recipientPersistentId", recipientPersistentId);
		// TextUtils.isEmpty is also true for null, so a null text is sent as "<![CDATA[
		// ]]>" with eight spaces.
		addArguments("text", "<![CDATA["+(TextUtils.isEmpty(text)?"        ":text)+"]]>"); // empty text is sent as spaces
		// Only a positive id is sent; 0 or a negative value leaves the argument out.
		if(originalMessageId>0){
			addArguments("originalMessageId", Long.toString(originalMessageId));
		}
		if( content != null ) {
			// Serialised as base, id and type elements. For example, base "b", id 7 and type 1
			// give "<base>b</base><id>7</id><type>1</type>".
			addArguments("contents", "<base>"+content.getBase()+"</base><id>"+content.getId()+"</id><type>"+content.getType()+"</type>");
		}
		addArguments("priority", Short.toString(priority));
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		if( errorCode == 0 ){
			Bundle bundle=new Bundle();
			// The id and user come from the parsed reply, while the text and content come from the
			// local copies.
			bundle.putLong("messageId", saxHandler.getMessageId());
			bundle.putString("messageText", text);	
			bundle.putParcelable("USER", saxHandler.getUser());
			if( content != null ) {
				bundle.putParcelable("messageContents", content);
			}
			if( !TextUtils.isEmpty(senderPersistentId) ) {
				// The key is added only when true, so it is absent rather than false for other
				// sends.
				bundle.putBoolean("messageAutomatic", true);
			}
			// On success the fixed code 999008 is posted instead of errorCode.
			sendMessage(999008, bundle);
		}
		else {
			// A null or empty pseudo falls through to posting the bare error code.
			if( !TextUtils.isEmpty(messageReceiverPseudo) ) {
				Bundle bundle = new Bundle();
				bundle.putString("messageReceiverPseudo", messageReceiverPseudo);
				sendMessage(errorCode, bundle);
			}
			else {
				sendMessage(errorCode);
			}
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
