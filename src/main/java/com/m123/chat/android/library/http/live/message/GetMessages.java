/*
 * Fetches dialogs from "dialog/messages/get/usersonlines" within a session. The dialogs handler is
 * attached to the XML reader before parsing. afterParsing then wraps either the parsed list or the
 * error code in a ChatResult, which getResult exposes.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxDialogsHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetMessages extends LoggedRequest {
	private static final String HTTP_FUNCTION = "dialog/messages/get/usersonlines";
	private SaxDialogsHandler saxHandler = new SaxDialogsHandler();
	/**
	 * Null until afterParsing has run, so getResult returns null before the reply is parsed.
	 */
	private ChatResult<ArrayList<Dialog>> result = null;
	
	public GetMessages(String configurationId, String sessionIdentifier){
		// Passes null in the slot where SendMessage passes an Android Handler.
		super(null, HTTP_FUNCTION, sessionIdentifier, configurationId);
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
    protected void afterParsing() {
        // An errorCode of 0 is the success case; any other value, negative included, becomes an
        // Error carrying that code.
        if( errorCode == 0 ) {
            result = new Success<ArrayList<Dialog>>(saxHandler.getDialogs());
        } else {
            result = new com.m123.chat.android.library.utils.result.Error<ArrayList<Dialog>>(errorCode);
        }
    }
	
	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

    public ChatResult<ArrayList<Dialog>> getResult() {
        return result;
    }
}
