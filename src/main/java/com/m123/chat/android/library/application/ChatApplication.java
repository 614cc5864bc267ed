package com.m123.chat.android.library.application;

import android.app.Application;
import android.content.Context;

import com.m123.chat.android.library.business.Manager;

/**
 * The application (named in the manifest): holds the one Manager, the visibility of the app and
 * the click counters the menu reads (interstitial, actions, messages sent).
 */
public class ChatApplication extends Application {

	private static ChatApplication instance;

	private static boolean activityVisible;

	private Manager manager;

	private int counterIT;
	private int counterAction;
	private int counterMsgSent;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ChatApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * @return the Manager of the application, created on first use
	 */
	public synchronized Manager getManager() {
		if (manager == null) {
			manager = new Manager(this);
		}
		return manager;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public int getCounterIT() {
		return counterIT;
	}

	public void setCounterIT(int counterIT) {
		this.counterIT = counterIT;
	}

	public int getCounterAction() {
		return counterAction;
	}

	public void setCounterAction(int counterAction) {
		this.counterAction = counterAction;
	}

	public void setCounterMsgSent(int counterMsgSent) {
		this.counterMsgSent = counterMsgSent;
	}
}
