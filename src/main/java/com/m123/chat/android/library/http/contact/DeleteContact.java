/*
 * Asks the server to remove one profile from either the buddy list or the blacklist of the
 * logged-in session. The reply goes to a SaxEmptyHandler and nothing is kept from it, so
 * afterParsing is empty.
 */
package com.m123.chat.android.library.http.contact;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class DeleteContact extends LoggedRequest {
  private static final String HTTP_FUNCTION_BUDDY = "buddy/remove";
  private static final String HTTP_FUNCTION_BLOCKED = "blacklist/remove";
  private SaxEmptyHandler saxHandler;
  
  public DeleteContact(String configurationId, String sessionIdentifier,
      int list, int idUser) {
    // A list of 0 picks buddy/remove; any other value, negatives included, picks blacklist/remove.
    super((list == 0 ? HTTP_FUNCTION_BUDDY : HTTP_FUNCTION_BLOCKED), sessionIdentifier, configurationId);
    this.saxHandler = new SaxEmptyHandler();
    // idUser is sent as the profileId argument, so 42 becomes the string "42".
    addArguments("profileId", Integer.toString(idUser));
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
