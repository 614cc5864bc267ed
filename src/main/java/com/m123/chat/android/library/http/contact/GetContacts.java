/*
 * Fetches one of three user lists for the logged-in session and parses the reply into User
 * objects. The constructor picks the endpoint, beforeParsing puts a SaxUsersHandler on the reader,
 * and afterParsing replaces users with the handler's list, which getUsers returns.
 */
package com.m123.chat.android.library.http.contact;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetContacts extends LoggedRequest {
  private static final String HTTP_FUNCTION_BUDDIES = "buddies/get";
  private static final String HTTP_FUNCTION_BLOCKEDS = "blacklist/get";
  private static final String HTTP_FUNCTION_FOLLOWERS = "followers/get";
  private SaxUsersHandler saxHandler;
  private ArrayList<User> users;

  public GetContacts(String configurationId, String sessionIdentifier, int contactType) {
    // A contactType of 0 selects buddies and 1 selects the blacklist. Every other value, negatives
    // included, falls through to followers.
    super((contactType == 0 ? HTTP_FUNCTION_BUDDIES : (contactType == 1 ? HTTP_FUNCTION_BLOCKEDS
        : HTTP_FUNCTION_FOLLOWERS)), sessionIdentifier, configurationId);
    // Starts as an empty list, so getUsers gives a non-null list before afterParsing runs.
    this.users = new ArrayList<User>();
    this.saxHandler = new SaxUsersHandler();
  }

  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);
  }

  @Override
  protected void afterParsing() {
    // Replaces the initial empty list; whatever the handler returns is what getUsers gives back
    // from now on.
    this.users = saxHandler.getUsers();

  }

  @Override
  protected SaxHandler getSaxHandler() {
    return saxHandler;
  }

  public ArrayList<User> getUsers() {
    return this.users;
  }

}
