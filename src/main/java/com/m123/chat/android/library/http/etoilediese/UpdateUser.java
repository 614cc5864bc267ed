/*
 * Sends update.php with an optional usip and a positive credit, and reads the reply with the same
 * OK and NOK rules that user creation uses.
 */
package com.m123.chat.android.library.http.etoilediese;

public class UpdateUser extends EtoileDieseRequest {

    private static final String HTTP_FUNCTION = "update.php";


    public UpdateUser(String uri, String userId, String password, String cptSip, String usip,  int credit) {
        super(uri, HTTP_FUNCTION, userId, password, cptSip);


        if (usip != null)
            addArguments("usip", usip);

        // A credit of zero or less is left out of the query rather than sent.
        if(credit >0 )
            addArguments("credit", String.valueOf(credit));

    }

    @Override
    protected void parseResponse(String response) {

        String responseFormat = response.replaceAll(System.getProperty("line.separator"), "");

        if( responseFormat.contains(":") ) {
            String firstResponse=responseFormat.split(":")[0];
            // "NOK:Reason" splits into NOK and Reason. A body that ends in a colon, such as
            // "NOK:", splits into one element, so index 1 throws and run records KO.
            String secondResponse=responseFormat.split(":")[1].replaceAll(System.getProperty("line.separator"), "");

            if(firstResponse.replaceAll(System.getProperty("line.separator"), "").equals("NOK")) {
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
