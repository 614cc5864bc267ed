/*
 * Asks the server to delete the description of the session user's profile. The constructor adds no
 * arguments of its own, the reply goes to a SaxEmptyHandler, and afterParsing keeps nothing from
 * it.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class DeleteDescriptionProfile extends LoggedRequest {
  private static final String HTTP_FUNCTION = "profile/description/delete";
  private SaxEmptyHandler saxHandler;

  public DeleteDescriptionProfile(String configurationId, String sessionIdentifier) {
    super(HTTP_FUNCTION, sessionIdentifier, configurationId);
    this.saxHandler = new SaxEmptyHandler();
  }

  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);
  }

  @Override
  protected void afterParsing() {
  }

  @Override
  protected SaxHandler getSaxHandler() {
    return this.saxHandler;
  }

}
