/* Stand-in for Facebook SDK 3's Graph response, a sign-in service that is not this project's. */
package com.facebook;

public class Response {
    private final String mError;

    Response(String strError) {
        mError = strError;
    }

    public String getError() {
        return mError;
    }
}
