package com.m123.chat.android.library.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server configuration of the application.
 */
public class Configuration {

	/** Private-DNS host names that are refused. */
	private List<String> dnsBlacklist = new ArrayList<String>();
	/** Seconds to wait after sign-in before checking the profile state again. */
	private int checkStateAfterConnectionTime;
	private Map<String, BillingProductConf> billingProductConfs = new HashMap<String, BillingProductConf>();
	/** Countries (ISO 3166 alpha-2, upper case) where the app is not allowed: {app name, url} of the app to use there. */
	private Map<String, String[]> redirects = new HashMap<String, String[]>();
	/** Lowest version code of the app still allowed to run. */
	private int minVersionCode;

	public List<String> getDnsBlacklist() {
		return dnsBlacklist;
	}

	public int getCheckStateAfterConnectionTime() {
		return checkStateAfterConnectionTime;
	}

	public void setCheckStateAfterConnectionTime(int checkStateAfterConnectionTime) {
		this.checkStateAfterConnectionTime = checkStateAfterConnectionTime;
	}

	/**
	 * @return the configuration of a store product, null when it has none
	 */
	public BillingProductConf getBillingProductConf(String storeProductId) {
		return billingProductConfs.get(storeProductId);
	}

	public void putBillingProductConf(String storeProductId, BillingProductConf billingProductConf) {
		billingProductConfs.put(storeProductId, billingProductConf);
	}

	/**
	 * @return {app name, url} of the app to use in the country, null when the app is allowed there
	 */
	public String[] getRedirect(String country) {
		return redirects.get(country);
	}

	public void putRedirect(String country, String appName, String url) {
		redirects.put(country, new String[] { appName, url });
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(int minVersionCode) {
		this.minVersionCode = minVersionCode;
	}
}
