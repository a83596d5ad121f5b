/*
 * Pairs a response code with a message. Success is exactly code 0, so any helper code or nonzero
 * service code is a failure.
 */
package com.dravirio.platform.utils;

/**
 * A billing call's outcome: the service's response code (0 is success) or IabHelper's own.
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
        // For example, code -1001 with the message "Billing service unavailable" prints
        // "IabResult: Billing service unavailable (response -1001)".
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
