package com.m123.chat.android.library.bean;

/**
 * Voice credit granted by the server after a purchase.
 */
public class VoiceBillingCredit {

	private int newCredit;
	private boolean subscription;

	public VoiceBillingCredit() {
	}

	public int getNewCredit() {
		return newCredit;
	}

	public void setNewCredit(int newCredit) {
		this.newCredit = newCredit;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}
}
