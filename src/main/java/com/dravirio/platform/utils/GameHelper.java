/*
 * Drives Google Play Games sign-in for one activity through a single GamesClient, with this helper
 * as both its connection and failure listener. setup must run before onStart, onStop or any
 * sign-in call, because those use the client it builds. A failed connection is stored; if the user
 * asked to sign in and the failure has a resolution, the resolution screen starts under
 * RC_RESOLVE. Its answer comes back through onActivityResult, which either reconnects or records
 * an error message.
 */
package com.dravirio.platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;

/**
 * Google Play Games sign-in for one activity: silent on start, resolved when the user asks.
 */
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Request code for the resolution screen. onActivityResult ignores every other code, so the
     * host activity must forward its results with this code unchanged.
     */
    public static final int RC_RESOLVE = 9001;

    private Activity mActivity;
    private GameHelperListener mListener;
    private GamesClient mGamesClient;
    private ConnectionResult mConnectionResult;
    /**
     * Set only by beginUserInitiatedSignIn. While it is false, a failed connection goes to the
     * listener instead of opening a resolution screen, so the connect in onStart shows no UI.
     */
    private boolean mUserInitiatedSignIn = false;
    private String mSignInError;

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGamesClient = new GamesClient.Builder(mActivity, this, this).create();
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        mGamesClient.connect();
    }

    public void onStop() {
        mGamesClient.disconnect();
    }

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    public boolean isSignedIn() {
        return mGamesClient != null && mGamesClient.isConnected();
    }

    public boolean hasSignInError() {
        return mSignInError != null;
    }

    public String getSignInError() {
        return mSignInError;
    }

    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiatedSignIn = true;
        // A failure kept from an earlier connect is replayed at once, now with the flag set, so
        // its resolution opens without another connect. With none kept, connecting again ends in
        // onConnected or onConnectionFailed.
        if (mConnectionResult != null) onConnectionFailed(mConnectionResult);
        else mGamesClient.connect();
    }

    public void signOut() {
        if (isSignedIn()) {
            mGamesClient.signOut();
            mGamesClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) return;
        if (responseCode == Activity.RESULT_OK) {
            mGamesClient.connect();
        } else {
            mSignInError = "Sign-in failed (error code " + mConnectionResult.getErrorCode() + ", activity result " + responseCode + ")";
            mUserInitiatedSignIn = false;
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Success clears the stored failure, the error and the user flag, so a later failure is
        // judged afresh.
        mConnectionResult = null;
        mSignInError = null;
        mUserInitiatedSignIn = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
        if (mUserInitiatedSignIn && result.hasResolution()) {
            result.startResolutionForResult(mActivity, RC_RESOLVE);
        } else {
            mListener.onSignInFailed();
        }
    }
}
