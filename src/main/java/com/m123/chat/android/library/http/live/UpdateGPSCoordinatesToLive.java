/*
 * Sends the session user's GPS coordinates to the live update call as a single string argument.
 * The reply is parsed by a SaxEmptyHandler and nothing is kept from it.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEmptyHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class UpdateGPSCoordinatesToLive extends LoggedRequest {
  private static final String HTTP_FUNCTION = "live/update";
  private SaxEmptyHandler saxHandler;
  
  public UpdateGPSCoordinatesToLive(String configurationId, String sessionIdentifier, String gpsCoordinates) {
    super(HTTP_FUNCTION, sessionIdentifier, configurationId);
    this.saxHandler = new SaxEmptyHandler();
    // A null coordinate string still sends the request, just with no gpsCoordinates argument.
    if(gpsCoordinates != null) {
      addArguments("gpsCoordinates", gpsCoordinates);
    }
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
