/*
 * Looks up one live user by persistent identifier and parses the reply with a
 * SaxGetUserToLiveHandler. afterParsing stores the handler's user, which getUser returns; before
 * that call the field is null.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxGetUserToLiveHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class GetUserToLive extends LoggedRequest {
  private static final String HTTP_FUNCTION = "live/get";
  private SaxGetUserToLiveHandler saxHandler;
  private User user;

  public GetUserToLive(String configurationId, String sessionIdentifier, String persistentId) {
    super(HTTP_FUNCTION, sessionIdentifier, configurationId);
    this.saxHandler = new SaxGetUserToLiveHandler();
    // Unlike the optional arguments in ConnectToLive, persistentId is added with no null check.
    addArguments("persistendIdentification", persistentId);
  }
  
  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);
  }

  @Override
  protected void afterParsing() {
    this.user = saxHandler.getUser();

  }

  @Override
  protected SaxHandler getSaxHandler() {
    return saxHandler;
  }

  public User getUser() {
    return this.user;
  }

}
