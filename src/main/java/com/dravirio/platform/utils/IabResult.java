package com.dravirio.platform.utils;

/**
 * The outcome of a billing call: the service's response code (0 is success) or one of IabHelper's
 * own negative codes, and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int nResponse, String strMessage) {
        mResponse = nResponse;
        mMessage = strMessage;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
