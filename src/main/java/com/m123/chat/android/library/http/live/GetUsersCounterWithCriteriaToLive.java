/*
 * Asks the live service how many users there are, optionally of one sex, and reads an integer from
 * the reply. A SaxIntHandler parses it and afterParsing stores its value as count.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;

import org.xml.sax.XMLReader;

public class GetUsersCounterWithCriteriaToLive extends LoggedRequest {
  private static final String HTTP_FUNCTION = "live/list/countwithcriteria";
  private SaxIntHandler saxHandler;
  private Integer count;

  public GetUsersCounterWithCriteriaToLive(String configurationId, String sessionIdentifier, int sex){
    super(HTTP_FUNCTION, sessionIdentifier, configurationId);
    // count stays null until afterParsing runs, so callers of getCount must handle null.
    this.count = null;
    this.saxHandler = new SaxIntHandler();
    // A negative sex leaves the argument out; 0 is sent.
    if(sex >= 0) {
      addArguments("sex", Integer.toString(sex));
    }
    // Offline users are counted on every call; there is no parameter to turn this off.
    addArguments("withOfflineUsers", Boolean.toString(true));
  }
  
  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);
  }

  @Override
  protected void afterParsing() {
    this.count = saxHandler.getValue();

  }

  @Override
  protected SaxHandler getSaxHandler() {
    return saxHandler;
  }

  public Integer getCount() {
    return this.count;
  }

}
