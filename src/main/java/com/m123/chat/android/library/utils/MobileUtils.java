package com.m123.chat.android.library.utils;

import java.util.Locale;

/**
 * Facts about the device.
 */
public final class MobileUtils {

	/**
	 * @return the device language code (e.g. "en", "fr")
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
