/*
 * Checks through the system connectivity service whether the active network is both connected and
 * available; a gap anywhere in that chain gives false.
 */
package com.m123.chat.android.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.m123.chat.android.library.application.ChatApplication;

/**
 * Network state helpers.
 */
public class ConnectivityUtils {

	/**
	 * @return true when a network is connected and usable
	 */
	public static boolean isConnectedAndAvailable() {
		ConnectivityManager cm = (ConnectivityManager) ChatApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, the device counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}
}
