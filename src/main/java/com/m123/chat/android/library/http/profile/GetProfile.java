/*
 * Loads one profile by id through "profile/get", with flags choosing whether albums, interests and
 * blocked users are included. The profile handler builds a User while parsing. afterParsing copies
 * that User out and applies the show-private-albums flag from the same reply.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxGetProfileHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class GetProfile extends LoggedRequest {
	private static final String HTTP_FUNCTION = "profile/get";
	private SaxGetProfileHandler saxHandler = new SaxGetProfileHandler();
	private User user;

	public GetProfile(String configurationId, String sessionIdentifier, int profileId, boolean retrieveContentsAlbums, boolean retrieveInterests, boolean retrieveBlocked) {
		super(HTTP_FUNCTION, sessionIdentifier, configurationId);
		// Each flag is sent as "true" or "false" text from Boolean.toString.
		addArguments("profileId", Integer.toString(profileId));
		addArguments("retrieveContentsAlbums", Boolean.toString(retrieveContentsAlbums));
		addArguments("retrieveInterests", Boolean.toString(retrieveInterests));
		addArguments("retrieveBlocked", Boolean.toString(retrieveBlocked));
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		user = saxHandler.getUser();
		// A reply without a user leaves user null, and the album flag is then dropped rather than
		// applied.
		if( user != null ) {
			user.setShowPrivateAlbum(saxHandler.isShowPrivateAlbums());
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public User getUser() {
		return user;
	}
}
