package com.m123.chat.android.library.utils;

import android.content.res.Resources;

/**
 * Conversions between density-independent pixels and screen pixels.
 */
public final class PixelUtil {

	/**
	 * @param dp a size in dp
	 * @return the size in pixels on this screen
	 */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
