/*
 * Sends the isipaddressblocked request, which passes null where the logged requests pass a session
 * identifier, and reads a single boolean from the XML reply. beforeParsing puts a
 * SaxBooleanHandler on the reader, and afterParsing copies its value into blocked, which isBlocked
 * returns.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxBooleanHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class IsIPAddressBlocked extends ChatRequest {
  private static final String HTTP_FUNCTION = "isipaddressblocked";
  private SaxBooleanHandler saxHandler;
  private boolean blocked;

  public IsIPAddressBlocked(String configurationId) {
    super(null, HTTP_FUNCTION, configurationId);
    this.saxHandler = new SaxBooleanHandler();
  }

  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);
  }

  @Override
  protected void afterParsing() {
    // Until this runs, blocked keeps its default of false.
    this.blocked = saxHandler.isValue();
  }

  @Override
  protected SaxHandler getSaxHandler() {
    return saxHandler;
  }
  
  public boolean isBlocked() {
    return this.blocked;
  }
}
