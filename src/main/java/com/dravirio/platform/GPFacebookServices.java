/*
 * Runs Facebook SDK sign-in, profile lookup and sign-out for native code, and reports each outcome
 * through static native callbacks keyed by the mDelegate handle. The public methods set the static
 * mSignInClicked and mDoSignOut flags and then start GPResultActivity. That activity's onCreate
 * reads the flags to choose sign-in, sign-out, or a report on a session that already exists or was
 * restored. Session state changes arrive in SessionStatusCallback, which requests the user profile
 * once the session opens and reports sign-out once it closes. startFacebook launches a new
 * activity only while mResultActivity is null.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.gravity.RAGAVM_us.RAVM;

import java.util.Arrays;
import java.util.List;

public class GPFacebookServices {
    private static Context mContext;
    /**
     * Native listener handle, where 0 means no listener; every native callback in this file is
     * skipped while it is 0. The constructor resets it to 0, so setListener must be called after
     * construction.
     */
    static int mDelegate;
    /**
     * Non-null from the activity's onCreate until its onDestroy; while it is set, startFacebook
     * launches nothing.
     */
    static GPResultActivity mResultActivity;

    /**
     * Read only in GPResultActivity.onCreate. onSignIn and onSignOut each clear their own flag
     * first, so a recreated activity does not repeat the action.
     */
    static boolean mSignInClicked = false;
    static boolean mDoSignOut = false;
    static String TAG = "GPFacebookServices";

    public GPFacebookServices(Context context) {
        mDelegate = 0;

        if( context != null ) {
            mContext = context;
            ((RAVM) mContext).SetAbsoluteRunning(true);
        }
    }

    public static class GPResultActivity extends Activity {
        private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email");
        private Session.StatusCallback statusCallback = new SessionStatusCallback();
        boolean mSingleStart = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mResultActivity = this;
            ((RAVM) mContext).SetOnPause(false);

            boolean bInitializeToken = false;
            Session session = Session.getActiveSession();
            if (session == null) {
                if (savedInstanceState != null) {
                    session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
                }
                if (session == null) {
                    session = new Session(this);
                }
                Session.setActiveSession(session);
                // CREATED_TOKEN_LOADED means a cached token exists, so the session is opened here
                // without a sign-in request. bInitializeToken then stops the branch below from
                // also calling requestMe, which leaves that call to the OPENED status callback.
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                    bInitializeToken = true;
                    session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSIONS));
                }
            }
            Session.getActiveSession().addCallback(statusCallback);

            if (mSignInClicked) {
                onSignIn();
                return;
            } else if (mDoSignOut) {
                onSignOut();
                return;
            } else if (mDelegate != 0 && session != null) {
                Log.d(TAG, (session.isOpened() + "") + (session.isClosed() + ""));

                if (session.isOpened() && !bInitializeToken) {
                    requestMe();
                } else if (session.isClosed() || session.getState().equals(SessionState.CREATED)) {
                    nativeSignInFBServiceFailed(mDelegate, true, "Required SignIn Error");
                    finish();
                }
            }
        }

        @Override
        protected void onDestroy() {
            mResultActivity = null;
            ((RAVM) mContext).SetAbsoluteRunning(false);
            Session.getActiveSession().removeCallback(statusCallback);

            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int responseCode, Intent data) {
            super.onActivityResult(requestCode, responseCode, data);

            Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            Session session = Session.getActiveSession();
            Session.saveSession(session, outState);
        }

        /**
         * Fetches the signed-in user asynchronously and does nothing without an active session. On
         * completion the user's raw JSON goes to the success callback, and a null user is reported
         * as a failure with the clicked flag false. The activity finishes in both cases, and the
         * response error is only logged.
         */
        public void requestMe() {
            Session session = Session.getActiveSession();
            if (session != null) {
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(final GraphUser user, final Response response) {
                        if (user != null) {
                            String strUserInfo = user.getInnerJSONObject().toString();
                            String strResponseError = String.valueOf(response.getError());
                            Log.d(TAG, "requestFBName successed");
                            Log.d(TAG, strResponseError);
                            if (mDelegate != 0) nativeSignInFBServiceSuccessed(mDelegate, strUserInfo);

                        } else {
                            Log.d(TAG, "requestFBName failed");
                            if (mDelegate != 0) nativeSignInFBServiceFailed(mDelegate, false, "requestFBName failed");
                        }
                        finish();
                    }
                }).executeAsync();
            }
        }

        public void onSignIn() {
            mSignInClicked = false;

            Session session = Session.getActiveSession();
            // A session that was never opened or closed is opened in place with PERMISSIONS. An
            // open or closed one is replaced through openActiveSession with login UI allowed.
            // Either way the result arrives in SessionStatusCallback.
            if (!session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSIONS));
            } else {
                Session.openActiveSession(this, true, statusCallback);
            }
        }

        public void onSignOut() {
            mDoSignOut = false;

            Session session = Session.getActiveSession();
            // Closing clears the cached token and fires the CLOSED status, which reports sign-out
            // and finishes the activity. An already closed session produces no status change, so
            // it is reported and finished here.
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            } else {
                if (mDelegate != 0) nativeSingOutFBServiceSuccessed(mDelegate);
                finish();
            }
        }

        /**
         * Maps session states to native callbacks. OPENING and a token update are ignored. Any
         * other state counts as a failure and carries the exception message.
         */
        private class SessionStatusCallback implements Session.StatusCallback {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (state.equals(SessionState.OPENED)) {
                    if (mDelegate != 0) requestMe();
                } else if (state.equals(SessionState.CLOSED)) {
                    if (mDelegate != 0)
                        nativeSingOutFBServiceSuccessed(mDelegate);

                    finish();
                } else if (!state.equals(SessionState.OPENING) && !state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                    if (mDelegate != 0)
                        nativeSignInFBServiceFailed(mDelegate, false, exception.getMessage());

                    finish();
                }
            }
        }
    }


    /**
     * bClicked is true only for the needs-sign-in report from onCreate, and strUserInfo is the
     * user's JSON object as text.
     */
    public static native void nativeSignInFBServiceFailed(int delegate, boolean bClicked,  String strMessage);
    public static native void nativeSignInFBServiceSuccessed(int delegate, String strUserInfo);
    public static native void nativeSingOutFBServiceSuccessed(int delegate);

    public void facebookInitailized() {
        mSignInClicked = false;
        mDoSignOut = false;
        startFacebook();
    }

    public void facebookSignIn() {
        mSignInClicked = true;
        mDoSignOut = false;
        startFacebook();
    }

    public void facebookSignOut() {
        mSignInClicked = false;
        mDoSignOut = true;
        startFacebook();
    }

    public void setListener( int nDelegate) {
        mDelegate = nDelegate;
    }

    /**
     * The stored context must be an Activity. The launch is posted to its UI thread and uses
     * FLAG_ACTIVITY_NEW_TASK. If an activity is already alive, nothing is launched and the flags
     * just set wait for the next onCreate.
     */
    void startFacebook() {
        if( mResultActivity == null ) {
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent resultIntent = new Intent(mContext, GPResultActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(resultIntent);
                }
            });
        }
    }

}
