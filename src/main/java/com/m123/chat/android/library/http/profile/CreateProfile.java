/*
 * Registers a new profile without a session, through either the standard or the social-network
 * creation function. It sends login, password, email, birth date, location and dating preferences.
 * A pseudo-and-password handler parses the reply, and afterParsing copies the returned pseudo and
 * password into fields read through the getters.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxPseudoAndPwdHandler;

import java.util.Date;

import org.xml.sax.XMLReader;

public class CreateProfile extends ChatRequest {
	private static final String HTTP_FUNCTION = "profile/create";
	private static final String HTTP_FUNCTION_FROM_SNS = "profile/create/facebook";
	private SaxPseudoAndPwdHandler saxHandler = new SaxPseudoAndPwdHandler();
	private String pseudo;
	/**
	 * Holds the password returned in the reply, not the constructor argument, and stays null until
	 * afterParsing.
	 */
	private String password;
	
	public CreateProfile(String configurationId, String login, String password, String email, int sex,
	        Date birthday, String countryExternalRef, String subEntityExternalRef, boolean optin,
	        int datingSex, int serviceType, int datingType, boolean fromSocialNetwork) {
		// The flag only picks the endpoint; the same arguments are sent either way.
		super(fromSocialNetwork ? HTTP_FUNCTION_FROM_SNS : HTTP_FUNCTION, configurationId);
        // configurationId goes both to the superclass and as an explicit argument.
        addArguments("configurationId", configurationId);		
		addArguments("login", login);
		addArguments("password", password);
		addArguments("email", email);
		addArguments("sex", Integer.toString(sex));
		addArguments("birthdate", Constants.HTTP_DATE_FORMATER.format(birthday));
		addArguments("country", countryExternalRef);
		addArguments("department", subEntityExternalRef);
		// Always sent as "true"; no parameter controls it.
		addArguments("withFiltering", Boolean.toString(true) );
		addArguments("optin", Boolean.toString(optin) );
		addArguments("datingSex", Integer.toString(datingSex));
		addArguments("serviceType", Integer.toString(serviceType));
		addArguments("datingType", Integer.toString(datingType));
	}
	
	@Override
	protected void beforeParsing(XMLReader xmlReader) {
		xmlReader.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		pseudo = saxHandler.getPseudo();
		password = saxHandler.getPassword();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public String getPseudo() {
		return pseudo;
	}

	public String getPassword() {
		return password;
	}
}
