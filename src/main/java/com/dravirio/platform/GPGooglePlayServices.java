/*
 * Runs Google Play Games sign-in and sign-out for native code through GameHelper inside
 * GPResultActivity, and reports results via static native callbacks keyed by mDelegate. The public
 * methods set static flags and launch the activity. GameHelper starts connecting in onStart and
 * answers through onSignInSucceeded or onSignInFailed. Those methods read the flags to choose
 * between reporting, starting the interactive sign-in and signing out. No new activity is launched
 * while mResultActivity is non-null.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dravirio.platform.utils.GameHelper;
import com.gravity.RAGAVM_us.RAVM;

import java.util.Timer;
import java.util.TimerTask;

public class GPGooglePlayServices {
    private static Context mContext;
    private static GPResultActivity mResultActivity;
    static int mDelegate;

    static boolean mSignInClicked = false;
    static boolean mDoSignOut = false;

    public GPGooglePlayServices(Context context) {
        mDelegate = 0;

        if( context != null ) {
            mContext = context;
            ((RAVM) mContext).SetAbsoluteRunning(true);
        }
    }

    public static native void nativeSignInGPGameFailed(int delegate, boolean bClicked, String strMessage);
    public static native void nativeSignInGPGameSuccessed(int delegate,  String strPlayerInfo);
    public static native void nativeSingOutGPGameSuccessed(int delegate);

    /**
     * Leaves both flags as they are, so an earlier pending sign-in or sign-out request still
     * applies.
     */
    public void googlePlayGameInitailized() {
        startGooglePlayGame();
    }

    public void googlePlayGameSignIn() {
        mSignInClicked = true;
        startGooglePlayGame();
    }

    public void googlePlayGameSignOut() {
        mDoSignOut = true;
        startGooglePlayGame();
    }

    public void setListener( int nDelegate) {
        mDelegate = nDelegate;
    }

    /**
     * Posted to the UI thread of the stored context, which must be an Activity, and started with
     * FLAG_ACTIVITY_NEW_TASK. It is skipped while an activity is alive.
     */
    void startGooglePlayGame() {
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

    public static class GPResultActivity extends Activity implements GameHelper.GameHelperListener {
        protected GameHelper mHelper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The helper must exist and hold this listener before onStart, where it begins
            // connecting.
            mHelper = new GameHelper(this);
            mHelper.setup(this);
            mResultActivity = this;
            ((RAVM) mContext).SetOnPause(false);
        }

        @Override
        protected void onDestroy() {
            mResultActivity = null;
            ((RAVM) mContext).SetAbsoluteRunning(false);

            super.onDestroy();
        }

        @Override
        protected void onStart() {
            super.onStart();
            if (mHelper != null) mHelper.onStart(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (mHelper != null) mHelper.onStop();
        }

        @Override
        protected void onActivityResult(int requestCode, int responseCode, Intent data) {
            // Only the resolution request code is handed to GameHelper; any other result is
            // reported as an unknown failure and ends the activity.
            if( requestCode == GameHelper.RC_RESOLVE ) {
                mHelper.onActivityResult(requestCode, responseCode, data);
            } else {
                super.onActivityResult(requestCode, responseCode, data);

                if( mDelegate != 0 ) nativeSignInGPGameFailed(mDelegate, false, "UnKnown Error");

                finish();
            }
        }

        @Override
        public void onSignInFailed() {
            // The first failure after an explicit sign-in request starts the interactive flow and
            // clears the flag, so the next failure is reported. Otherwise the report depends on
            // the helper. Not signed in with no stored error gives the clicked-true "Required
            // SignIn Error", a stored error is passed on as text, and anything else is unknown.
            if( mSignInClicked && mHelper != null && !mHelper.isSignedIn() ) {
                mHelper.beginUserInitiatedSignIn();
                mSignInClicked = false;
            } else {
                if( mDelegate != 0 ) {
                    if( mHelper != null && !mHelper.isSignedIn() && !mHelper.hasSignInError() )
                        nativeSignInGPGameFailed(mDelegate, true, "Required SignIn Error");
                    else if( mHelper != null && mHelper.hasSignInError() )
                        nativeSignInGPGameFailed(mDelegate, false, mHelper.getSignInError().toString());
                    else
                        nativeSignInGPGameFailed(mDelegate, false, "UnKnown Error");
                }

                mDoSignOut = false;
                finish();
            }
        }

        @Override
        public void onSignInSucceeded() {
            if (mHelper != null) {
                // A pending sign-out is carried out only after a successful connection, because
                // the helper has to be signed in before it can sign out.
                if (mDoSignOut) {
                    mDoSignOut = false;
                    mHelper.signOut();
                    nativeSingOutGPGameSuccessed(mDelegate);
                    finish();
                    return;
                } else if (mDelegate != 0 && mHelper.getGamesClient() != null && !mHelper.getGamesClient().getCurrentAccountName().isEmpty() ) {
                    TimerTask timeTask = new TimerTask() {
                        @Override
                        public void run() {
                            String strPlayerInfo = mHelper.getGamesClient().getCurrentAccountName();
                            strPlayerInfo += "\n";
                            strPlayerInfo += mHelper.getGamesClient().getCurrentPlayerId();

                            finish();
                            nativeSignInGPGameSuccessed(mDelegate, strPlayerInfo);
                        }
                    };
                    new Timer().schedule( timeTask, 2500 );
                }
            }
        }
    }
}
