/*
 * Requests new voice credit after a store purchase, sending the configuration, an optional price,
 * the store product id, the purchase token and a firstTransaction flag. The handler registered in
 * beforeParsing builds the result, and afterParsing copies it into voiceBillingCredit only when
 * errorCode is 0.
 */
package com.m123.chat.android.library.http.voice;

import com.m123.chat.android.library.bean.VoiceBillingCredit;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxGetNewCreditHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Retrieve from resources M123 the credit subscription
 */

public class GetNewCredit extends LoggedRequest {

    private static final String HTTP_FUNCTION = "voice/subscription/newcredit/get";


    private SaxGetNewCreditHandler saxHandler = new SaxGetNewCreditHandler();

    /**
     * Null until a reply with errorCode 0 has been parsed.
     */
    private VoiceBillingCredit voiceBillingCredit = null;


    public GetNewCredit(String configurationId, String identifier, int voicePrice, String storeProductId, String token, boolean subscription ) {

        super(HTTP_FUNCTION, identifier, configurationId);

        addArguments("configurationId", configurationId);

        // A price of 0 or below is left out of the query.
        if(voicePrice >0)
            addArguments("voicePrice", Integer.toString(voicePrice));

        addArguments("storeProductId", storeProductId);
        addArguments("token", token);
        // The subscription flag travels under the name firstTransaction as the text true or false.
        addArguments("firstTransaction", Boolean.toString(subscription));
    }

    public VoiceBillingCredit getVoiceBillingCredit()
    {
        return voiceBillingCredit;
    }

    @Override
    protected  void beforeParsing(XMLReader xr) {

        xr.setContentHandler(saxHandler);

    }

    @Override
    protected void afterParsing() {

        if (errorCode == 0) {
            voiceBillingCredit = saxHandler.getVoiceBillingCredit();
           }


    }

    @Override
    protected SaxHandler getSaxHandler() {
        return saxHandler;
    }

}
