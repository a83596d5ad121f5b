/* Stand-in for Google Play services' connection result, a sign-in service that is not this project's:
 * its resolution starts the stand-in's sign-in screen for result. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    private final int mErrorCode;

    public ConnectionResult(int nErrorCode) {
        mErrorCode = nErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int nRequestCode) {
        activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), nRequestCode);
    }
}
