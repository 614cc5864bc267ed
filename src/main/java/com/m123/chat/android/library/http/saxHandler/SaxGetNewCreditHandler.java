/*
 * Builds one VoiceBillingCredit from an XML reply, filling newCredit and subscription from the
 * text of elements with those names, matched without regard to case; it ignores other elements.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.VoiceBillingCredit;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaxGetNewCreditHandler extends SaxHandler {

	private VoiceBillingCredit voiceBillingCredit = null;

    public VoiceBillingCredit getVoiceBillingCredit() {
        return voiceBillingCredit;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {

        // Created at the first element of any name and reused afterwards, so getVoiceBillingCredit
        // returns null only when no element was seen.
        if (voiceBillingCredit == null)
            voiceBillingCredit = new VoiceBillingCredit();

        // A fresh buffer for each element keeps one element's text from running into the next.
        buffer = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        super.endElement(uri, localName, name);

        if (localName.equalsIgnoreCase("newCredit")) {
            voiceBillingCredit.setNewCredit(getInt(buffer));
        }
        else if (localName.equalsIgnoreCase("subscription")) {
            voiceBillingCredit.setSubscription(getBool(buffer));
        }


        buffer = null;
    }
}
