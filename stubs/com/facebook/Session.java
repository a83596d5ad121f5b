/* Stand-in for Facebook SDK 3's session, a sign-in service that is not this project's. The token cache
 * (SharedPreferences) holds the user's profile, entered on the login screen (id, name, email). */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Session {
    public static final int LOGIN_REQUEST_CODE = 0xFB;
    private static Session mActiveSession;

    private final SharedPreferences mCache;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity mActivity;
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
            mActivity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Permissions are dropped here, unlike the SDK, which asks for them at login.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }

    public Session(Context context) {
        mCache = context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
        mState = getCachedProfile() != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return mActiveSession;
    }

    public static void setActiveSession(Session session) {
        mActiveSession = session;
    }

    /**
     * allowLoginUI is ignored, so the login screen can start even when it is false; the SDK shows
     * no login UI in that case.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putSerializable("com.facebook.SessionState", session.mState);
    }

    public static Session restoreSession(Context context, Object cache, StatusCallback callback, Bundle bundle) {
        SessionState state = (SessionState) bundle.getSerializable("com.facebook.SessionState");
        if (state == null) return null;
        Session session = new Session(context);
        session.mState = state;
        session.addCallback(callback);
        return session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.mCallback);
        if (mState == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.OPENING, null);
            request.mActivity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || mState != SessionState.OPENING) return false;
        if (resultCode != Activity.RESULT_OK) {
            // Cancelling gives a plain Exception, where the SDK gives a
            // FacebookOperationCanceledException.
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login was cancelled by the user"));
            return true;
        }
        Map<String, String> profile = new LinkedHashMap<String, String>();
        for (String strKey : new String[] { "id", "name", "email" }) profile.put(strKey, data.getStringExtra(strKey));
        mCache.edit().putString("profile", new JSONObject(profile).toString()).commit();
        setState(SessionState.OPENED, null);
        return true;
    }

    public void closeAndClearTokenInformation() {
        mCache.edit().clear().commit();
        setState(SessionState.CLOSED, null);
    }

    String getCachedProfile() {
        return mCache.getString("profile", null);
    }

    /**
     * Callbacks run at once on the calling thread here, while the SDK posts them through a
     * Handler.
     */
    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }
}
