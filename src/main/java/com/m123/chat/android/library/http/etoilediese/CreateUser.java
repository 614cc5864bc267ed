/*
 * Registers a user on the EtoileDiese service through create.php, always sending audio and
 * repondeur as N plus the duree value, and turns the text reply into errorCode.
 */
package com.m123.chat.android.library.http.etoilediese;

public class CreateUser extends EtoileDieseRequest {

    private static final String HTTP_FUNCTION = "create.php";

    public CreateUser(String uri, String userId, String password, String cptSip, String usip,  int duree) {
        super(uri, HTTP_FUNCTION, userId, password, cptSip);


        if (usip != null)
            addArguments("usip", usip);

        addArguments("audio", "N");
        addArguments("duree", String.valueOf(duree));
        addArguments("repondeur", "N");


    }

    @Override
    protected void parseResponse(String response) {

        // Run appends "\n" to every line, and that is Android's line separator, so stripping it
        // lets a reply of "OK\n" compare equal to OK below.
        String responseFormat = response.replaceAll(System.getProperty("line.separator"), "");

        if( responseFormat.contains(":") ) {
            String firstResponse=responseFormat.split(":")[0];
            String secondResponse=responseFormat.split(":")[1].replaceAll(System.getProperty("line.separator"), "");

            if(firstResponse.replaceAll(System.getProperty("line.separator"), "").equals("NOK")) {
                // A NOK reply whose reason is UserSipExiste counts as success: "NOK:UserSipExiste"
                // gives OK, "NOK:Other" gives NOK, and any first part other than NOK gives OK.
                if (secondResponse.equals("UserSipExiste"))
                    errorCode="OK";
                else
                    errorCode="NOK";
            }
            else
                errorCode="OK";
        }
        else  if( responseFormat.equals("OK") ) {
            errorCode="OK";
        }
    }
}
