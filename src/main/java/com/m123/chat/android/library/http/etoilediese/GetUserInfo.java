/*
 * Asks getUserInfo.php for a user's balance and keeps it as an integer credit.
 */
package com.m123.chat.android.library.http.etoilediese;

public class GetUserInfo extends EtoileDieseRequest {

    private static final String HTTP_FUNCTION = "getUserInfo.php";

    private int credit = 0 ;

    public GetUserInfo(String uri, String userId, String password, String cptSip, String usip) {
        super(uri, HTTP_FUNCTION, userId, password, cptSip);

        if (usip != null)
            addArguments("usip", usip);

        addArguments("param", "balance");


    }

    @Override
    protected void parseResponse(String response) {

        String responseFormat = response.replaceAll(System.getProperty("line.separator"), "");

        // The stripped body must be a bare integer: "25\n" gives 25. Zero or a negative value
        // leaves credit at 0. Non-numeric text throws, and run catches it and sets errorCode to
        // KO.
        if(Integer.parseInt(responseFormat) >0)
            credit = Integer.parseInt(responseFormat);

    }


    public int getCredit()
    {
        return credit;
    }

}
