/* Stand-in for Google Play Games' client, a sign-in service that is not this project's. It keeps the
 * device's signed-in player; signInPlayer is the user's part on the sign-in screen. */
package com.google.android.gms.games;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class GamesClient {
    private static String mAccountName;

    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    public static class Builder {
        private final GamesClient mClient = new GamesClient();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mClient.mCallbacks = callbacks;
            mClient.mFailedListener = failedListener;
        }

        public GamesClient create() {
            return mClient;
        }
    }

    public static void signInPlayer(String strAccountName) {
        mAccountName = strAccountName;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mConnected = mAccountName != null;
                if (mConnected) mCallbacks.onConnected(null);
                else mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void signOut() {
        mAccountName = null;
    }

    public String getCurrentAccountName() {
        return mAccountName;
    }

    /**
     * The ID here is the account name's hash in hex, and with no one signed in it throws
     * NullPointerException; the real client gets the player's ID from the Games service.
     */
    public String getCurrentPlayerId() {
        return Integer.toHexString(mAccountName.hashCode());
    }
}
