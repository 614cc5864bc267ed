/*
 * Calls "login" without a session, identifying the user either by numeric id or by login and
 * password. The login handler parses the reply. afterParsing copies out the user, buddy list,
 * black list, new-follower count and session identifier, which the getters then expose.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxLoginProfileHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class LoginProfile extends ChatRequest {
	private static final String HTTP_FUNCTION = "login";
	private User user = null;
	/**
	 * Starts as an empty list but is replaced in afterParsing, so callers receive whichever list
	 * object the handler built.
	 */
	private ArrayList<User> buddyList = new ArrayList<User>();
	private ArrayList<User> blackList = new ArrayList<User>();
	private int nbNewFollowers = 0;
	/**
	 * Null until a reply has been parsed, like user.
	 */
	private String sessionIdentifier=null;
	private SaxLoginProfileHandler saxHandler= new SaxLoginProfileHandler();
	
	public LoginProfile(String configurationId, int userId){
		super(null, HTTP_FUNCTION, configurationId);
		// This form sends the id as decimal text and no password.
		addArguments("userId", Integer.toString(userId));
		addArguments("configurationId", configurationId);
	}

	public LoginProfile(String configurationId, String login, String password){
		super(null, HTTP_FUNCTION, configurationId);
		addArguments("login", login);
		addArguments("password", password);
		addArguments("configurationId", configurationId);
	}
	
	@Override
    protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		user = saxHandler.getUser();
		buddyList = saxHandler.getBuddyList();
		blackList = saxHandler.getBlackList();
		nbNewFollowers = saxHandler.getNbNewFollowers();
		sessionIdentifier = saxHandler.getSessionIdentifier();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public User getUser() {
		return user;
	}
	
	public String getSessionIdentifier() {
		return sessionIdentifier;
	}
	
	public ArrayList<User> getBuddyList() {
		return buddyList;
	}
	
	public ArrayList<User> getBlackList() {
		return blackList;
	}

	public int getNbNewFollowers(){
		return nbNewFollowers;
	}
}
