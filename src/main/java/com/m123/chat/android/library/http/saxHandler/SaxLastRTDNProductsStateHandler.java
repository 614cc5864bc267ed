/*
 * Turns each productState group of the reply into a LastRTDNProductState, in reply order, from the
 * sku and state leaves read before the group closes.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;

import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads &lt;productState&gt;&lt;sku/&gt;&lt;state/&gt;&lt;/productState&gt;*.
 */
public class SaxLastRTDNProductsStateHandler extends SaxHandler {

	private List<LastRTDNProductState> productsState = new ArrayList<LastRTDNProductState>();
	private String sku;
	private int state;

	public List<LastRTDNProductState> getProductsState() {
		return productsState;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("sku")) {
			sku = getString(buffer);
		} else if (localName.equals("state")) {
			state = getInt(buffer);
		} else if (localName.equals("productState")) {
			// Uses the sku and state held at this moment; an empty sku gives null and an empty
			// state gives 0.
			productsState.add(new LastRTDNProductState(sku, state));
		}
	}
}
