package com.m123.chat.android.library.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;

import java.util.Locale;

/**
 * Navigation helpers: screen titles.
 */
public class NavigationUtils {

	/** Titles of MenuActivity's screens, by drawer position (MenuActivity.SCREEN_*). */
	private static final int[] SCREEN_TITLES = {R.string.myProfileMenu, R.string.myAdvantagesMenu, R.string.aboutMenu,
			R.string.chatsMenu, R.string.mapMenu, R.string.blockedMenu, R.string.contactsMenu};

	/**
	 * The title (HTML) to show again when a screen opened over another one is left.
	 *
	 * @param screenId     the screen that is left (13: a call)
	 * @param rootFragment the screen beneath, by drawer position
	 */
	public static String getTitle(int screenId, int rootFragment) {
		int title = rootFragment >= 0 && rootFragment < SCREEN_TITLES.length ? SCREEN_TITLES[rootFragment] : R.string.app_name;
		return "<b>" + ChatApplication.getInstance().getString(title).toUpperCase(Locale.getDefault()) + "</b>";
	}

	/**
	 * The title of a screen as the action bar shows it: upper case and bold.
	 */
	public static Spanned getBoldAndUpperCaseScreenTitle(String title) {
		SpannableString text = new SpannableString(title.toUpperCase(Locale.getDefault()));
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
}
