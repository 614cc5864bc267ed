package com.m123.chat.android.library;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Application-wide constants and settings.
 */
public final class Constants {

	/** Base URL of the chat server; a setting ("chat.server.url") that points at this machine. */
	public static String SERVER_URL = System.getProperty("chat.server.url", "http://127.0.0.1:8123/");

	/** Base URL of the voice provider; a setting ("chat.voice.url") that points at this machine. */
	public static String VOICE_PROVIDER_URL = System.getProperty("chat.voice.url", "http://127.0.0.1:8123/voice/");

	/** The app's account on the voice provider, under which the users' SIP accounts are made. */
	public static String VOICE_PROVIDER_LOGIN = System.getProperty("chat.voice.login", "chat");
	public static String VOICE_PROVIDER_PASSWORD = System.getProperty("chat.voice.password", "chat");

	/** Identifier of this application's configuration on the chat server (sent with every request). */
	public static final String CONFIGURATION_ID = "1";

	/** Date format of dates sent to the chat server (e.g. the birth date). */
	public static final DateFormat HTTP_DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
