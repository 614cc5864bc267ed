/*
 * Builds a session-bound request to the "dialog/delete" function for the dialogs with the given
 * other users. The reply is handed to an empty handler, so nothing is read back and afterParsing
 * does nothing.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.List;

import org.xml.sax.XMLReader;

public class DeleteDialog extends LoggedRequest {
	private static final String HTTP_FUNCTION = "dialog/delete";
	private SaxEmptyHandler saxHandler= new SaxEmptyHandler();
	
	public DeleteDialog(String configurationId, String sessionIdentifier, List<String> otherUserPersistentIds){
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// Every id in the list goes under the one argument name otherUserPersistentId. An empty
		// list yields a zero-length array.
		addArguments("otherUserPersistentId", otherUserPersistentIds.toArray(new String[0]));
	}

	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
    protected SaxHandler getSaxHandler() {
	    return saxHandler;
    }

	@Override
    protected void afterParsing() {
    }
}
