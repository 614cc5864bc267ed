package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics v4's GoogleAnalytics (its served build cannot share the class path
 * with the other Google SDKs): called members only. It counts the activities started and not yet
 * stopped, the basis of its automatic activity reports, and logs each report.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private int activitiesStarted;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		activitiesStarted++;
		Log.d("GoogleAnalytics", "start " + activity.getClass().getSimpleName() + ", running " + activitiesStarted);
	}

	public void reportActivityStop(Activity activity) {
		activitiesStarted = Math.max(0, activitiesStarted - 1);
		Log.d("GoogleAnalytics", "stop " + activity.getClass().getSimpleName() + ", running " + activitiesStarted);
	}
}
