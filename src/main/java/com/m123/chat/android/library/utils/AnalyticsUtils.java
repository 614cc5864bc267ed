package com.m123.chat.android.library.utils;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.application.ChatApplication;
import com.ogury.cm.OguryChoiceManager;

/**
 * Firebase Analytics events and user properties of the app.
 */
public class AnalyticsUtils {

	/**
	 * Sets the user property "app_version" to the installed version name of the package.
	 */
	public static void updateAppVersionUserProperties(FirebaseAnalytics firebaseAnalytics, String packageName) {
		try {
			PackageInfo packageInfo = ChatApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			firebaseAnalytics.setUserProperty("app_version", packageInfo.versionName);
		} catch (Exception e) {
			// no version: the property stays unset
		}
	}

	public static void updateUserProperty(FirebaseAnalytics firebaseAnalytics, String name, String value) {
		firebaseAnalytics.setUserProperty(name, value);
	}

	public static void trackScreenView(FirebaseAnalytics firebaseAnalytics, String screenName, String screenClass) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	public static void trackLoginEvent(FirebaseAnalytics firebaseAnalytics, String method) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.METHOD, method);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
	}

	/**
	 * An access refused at start: by the IP address (VPN) or by the private DNS (ad blocker).
	 */
	public static void trackForbiddenAccessEvent(FirebaseAnalytics firebaseAnalytics, boolean ipAddress, boolean dns) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ip_address", ipAddress);
		bundle.putBoolean("dns", dns);
		firebaseAnalytics.logEvent("forbidden_access", bundle);
	}

	public static void trackChoiceManagerAnswerEvent(FirebaseAnalytics firebaseAnalytics, OguryChoiceManager.Answer answer) {
		Bundle bundle = new Bundle();
		bundle.putString("answer", String.valueOf(answer));
		firebaseAnalytics.logEvent("consent_answer", bundle);
	}

	/**
	 * A tap on a promotional card of a chat: the advantage it offers.
	 */
	public static void trackAdvantagesIncentive(FirebaseAnalytics firebaseAnalytics, boolean voice, boolean tmPriority, boolean tm, boolean na, boolean pp) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("voice", voice);
		bundle.putBoolean("tm_priority", tmPriority);
		bundle.putBoolean("tm", tm);
		bundle.putBoolean("na", na);
		bundle.putBoolean("pp", pp);
		firebaseAnalytics.logEvent("advantages_incentive", bundle);
	}
}
