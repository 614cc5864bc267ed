package com.m123.chat.android.library.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper of the application's SharedPreferences: flags of the screens and the stored account.
 */
public class AppPreferences {

	private static final String PREFERENCES_NAME = "chat_preferences";

	/** Login of the stored account (auto sign-in). */
	public static final String PREFERENCES_LOGIN = "PREFERENCES_LOGIN";
	/** Password of the stored account (auto sign-in). */
	public static final String PREFERENCES_PASSWORD = "PREFERENCES_PASSWORD";

	private final SharedPreferences preferences;

	public AppPreferences(Context context) {
		this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanPrefs(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBooleanPrefs(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public String getStringPrefs(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Keeps the account used by the automatic sign-in.
	 */
	public void setAccount(String login, String password) {
		preferences.edit().putString(PREFERENCES_LOGIN, login).putString(PREFERENCES_PASSWORD, password).apply();
	}

	/**
	 * Forgets the stored account (logout).
	 */
	public void clearAccount() {
		preferences.edit().remove(PREFERENCES_LOGIN).remove(PREFERENCES_PASSWORD).apply();
	}
}
