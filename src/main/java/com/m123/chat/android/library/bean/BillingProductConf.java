package com.m123.chat.android.library.bean;

/**
 * Server configuration of one store product: its free period.
 */
public class BillingProductConf {

	private boolean currentFreePeriod;
	private int nbDayFreePeriod;
	private String price;

	public BillingProductConf(boolean currentFreePeriod, int nbDayFreePeriod) {
		this.currentFreePeriod = currentFreePeriod;
		this.nbDayFreePeriod = nbDayFreePeriod;
	}

	/** True when a purchase now starts with a free period. */
	public boolean isCurrentFreePeriod() {
		return currentFreePeriod;
	}

	public int getNbDayFreePeriod() {
		return nbDayFreePeriod;
	}

	/** The store's price of the product (used by advantages: the store stand-in's catalogue). */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
