/*
 * Fills one Configuration from the configuration reply as elements close. List and scalar leaves
 * go straight into it. Leaves of each redirect or billingProduct group are held in fields until
 * the group's closing element stores them together.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.BillingProductConf;
import com.m123.chat.android.library.bean.Configuration;

import org.xml.sax.SAXException;

/**
 * Reads the configuration reply: &lt;dnsBlacklist&gt;* (host names),
 * &lt;checkStateAfterConnectionTime&gt;, &lt;minVersionCode&gt;,
 * &lt;redirect&gt;&lt;country/&gt;&lt;appName/&gt;&lt;url/&gt;&lt;/redirect&gt;* and
 * &lt;billingProduct&gt;&lt;storeProductId/&gt;&lt;currentFreePeriod/&gt;&lt;nbDayFreePeriod/&gt;&lt;price/&gt;&lt;/billingProduct&gt;*.
 */
public class SaxConfigurationHandler extends SaxHandler {

	private Configuration configuration = new Configuration();
	/** Leaves of the redirect or billingProduct element being read. */
	private String country, appName, url, storeProductId, price;
	private boolean currentFreePeriod;
	private int nbDayFreePeriod;

	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Group leaves must come before their closing element, since the closing case reads
		// whatever the fields hold at that moment.
		switch (localName) {
			case "dnsBlacklist":
				// Each dnsBlacklist element appends one entry.
				configuration.getDnsBlacklist().add(getString(buffer));
				break;
			case "checkStateAfterConnectionTime":
				configuration.setCheckStateAfterConnectionTime(getInt(buffer));
				break;
			case "minVersionCode":
				configuration.setMinVersionCode(getInt(buffer));
				break;
			case "country":
				country = getString(buffer);
				break;
			case "appName":
				appName = getString(buffer);
				break;
			case "url":
				url = getString(buffer);
				break;
			case "redirect":
				configuration.putRedirect(country, appName, url);
				break;
			case "storeProductId":
				storeProductId = getString(buffer);
				break;
			case "currentFreePeriod":
				currentFreePeriod = getBool(buffer);
				break;
			case "nbDayFreePeriod":
				nbDayFreePeriod = getInt(buffer);
				break;
			case "price":
				price = getString(buffer);
				break;
			case "billingProduct":
				// Built from the leaves read so far and stored under storeProductId; price is then
				// cleared, so a later billingProduct without <price> stores null rather than the
				// previous price.
				BillingProductConf billingProductConf = new BillingProductConf(currentFreePeriod, nbDayFreePeriod);
				billingProductConf.setPrice(price);
				configuration.putBillingProductConf(storeProductId, billingProductConf);
				price = null;
				break;
		}
	}
}
