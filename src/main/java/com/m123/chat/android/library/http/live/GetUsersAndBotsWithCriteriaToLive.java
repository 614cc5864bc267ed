/*
 * Fetches one page of live users, bots included, that match a CriteriaUser, and parses the reply
 * into User objects. The constructor turns the criteria into request arguments: some are sent only
 * when set, others on every call, and a few are mapped to -1 when not positive. beforeParsing puts
 * a SaxUsersHandler on the reader and afterParsing takes its list for getUsers.
 */
package com.m123.chat.android.library.http.live;

import android.text.TextUtils;

import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetUsersAndBotsWithCriteriaToLive extends LoggedRequest {
  private static final String HTTP_FUNCTION = "live/list/withbots";
  private SaxUsersHandler saxHandler;
  private ArrayList<User> users;

  public GetUsersAndBotsWithCriteriaToLive(String configurationId, String sessionIdentifier, int page, CriteriaUser criteria){
    super(HTTP_FUNCTION, sessionIdentifier, configurationId);
    this.users = new ArrayList<User>();
    this.saxHandler = new SaxUsersHandler();
    
    /**
     * Add the HTTP arguments
     */
    if(page >= 0) {
      // Page 0 is sent; a negative page leaves the argument out.
      addArguments("page", Integer.toString(page));
    }
    // criteria must not be null, since its getters are called without a check; max is sent only
    // when positive.
    if(criteria.getMax() > 0) {
      addArguments("max", Integer.toString(criteria.getMax()));
    }
    if(criteria.getSex() >= 0) {
      addArguments("sex", Integer.toString(criteria.getSex()));
    }
    if(!TextUtils.isEmpty(criteria.getNickname())) {
      // The nickname is wrapped in a CDATA section before being added, so "Ann" is sent as
      // "<![CDATA[Ann]]>"; the keyword below is wrapped the same way.
      addArguments("nickname", "<![CDATA["+criteria.getNickname()+"]]>");
    }
    if(!TextUtils.isEmpty(criteria.getKeyword())) {
      addArguments("keyword", "<![CDATA["+criteria.getKeyword()+"]]>");
    }
    // This flag and the albums flag are only sent when true, so their value is always "true";
    // false leaves them out.
    if(criteria.isOnlyUsersWithPicture()) {
      addArguments("onlyUsersWithPicture", Boolean.toString(criteria.isOnlyUsersWithPicture()));
    }
    if(criteria.isOnlyWithAlbums()) {
      addArguments("onlyUsersWithImagesAlbums", Boolean.toString(criteria.isOnlyWithAlbums()));
    }
    if(!TextUtils.isEmpty(criteria.getCountryISO3())) {
      addArguments("country", criteria.getCountryISO3());
    }
    if(!TextUtils.isEmpty(criteria.getDepartment())) {
      // A comma-separated value such as "75,92" is split and passed to the array form of
      // addArguments as "75" and "92"; split drops trailing empty parts, so "75," gives only "75".
      if(criteria.getDepartment().indexOf(',') >= 0){
        addArguments("department", criteria.getDepartment().split(","));
      } else {
        addArguments("department", criteria.getDepartment());
      }
    }
    if(criteria.getAgeMin() > 0) {
      addArguments("ageMin", Integer.toString(criteria.getAgeMin()));
    }
    if(criteria.getAgeMax() > 0) {
      addArguments("ageMax", Integer.toString(criteria.getAgeMax()));
    }
    // The sort type is always 4.
    addArguments("sortType", Integer.toString(4));
    
    /**
     * Manage the current offline state
     */
    addArguments("withOfflineUsers", Boolean.toString(!criteria.isOnlyConnected()));
    
    /**
     * Add the service type
     */
    addArguments("serviceType", Integer.toString(criteria.getServiceType() > 0 ? criteria.getServiceType(): -1));
    
    // datingSex is sent as given, with no check on its value.
    addArguments("datingSex", Integer.toString(criteria.getDatingSex()));
    
    // A datingType of 0 or below is sent as -1, so 0 becomes "-1"; serviceType above is mapped the
    // same way.
    addArguments("datingType", Integer.toString(criteria.getDatingType() > 0 ? criteria.getDatingType(): -1));
    
    // Both distance bounds are sent as given, 0 included.
    addArguments("distanceMin", Integer.toString(criteria.getDistanceMin()));
    
    addArguments("distanceMax", Integer.toString(criteria.getDistanceMax()));
    
    // botSex reuses the sex criterion without the non-negative check, so a sex of -1 omits sex but
    // still sends botSex "-1".
    addArguments("botSex", Integer.toString(criteria.getSex()));
  }
  
  @Override
  protected void beforeParsing(XMLReader reader) {
    reader.setContentHandler(this.saxHandler);
  }

  @Override
  protected void afterParsing() {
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
