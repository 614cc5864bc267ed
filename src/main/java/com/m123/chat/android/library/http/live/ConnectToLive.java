/*
 * Opens a live connection for the logged-in session and reads a long identifier from the reply.
 * Location and mobile identifiers are sent only when given, a SaxLongHandler parses the reply, and
 * afterParsing stores its value as the volatile id that getVolatileId returns.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxLongHandler;

import org.xml.sax.XMLReader;

public class ConnectToLive extends LoggedRequest {
  private static final String HTTP_FUNCTION = "live/connect";
  private SaxLongHandler saxHandler;
  private long volatileId;

  public ConnectToLive(String configurationId, String sessionIdentifier, String latitude, String longitude, String mobileId) {
    super(HTTP_FUNCTION, sessionIdentifier, configurationId);
    this.saxHandler = new SaxLongHandler();
    // Stays 0 until afterParsing runs, so a caller reading it earlier gets 0.
    this.volatileId = 0;
    if(latitude != null) {
      addArguments("latitude", latitude);
    }
    if(longitude != null) {
      addArguments("longitude", longitude);
    }
    if(mobileId != null) {
      addArguments("mobileId", mobileId);
    }
    // Sent on every call, always as the string "true".
    addArguments("withContentsInMessage", Boolean.TRUE.toString());
  }

  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);

  }

  @Override
  protected void afterParsing() {
    this.volatileId = saxHandler.getValue();

  }

  @Override
  protected SaxHandler getSaxHandler() {
    return this.saxHandler;
  }

  public long getVolatileId() {
    return volatileId;
  }

}
