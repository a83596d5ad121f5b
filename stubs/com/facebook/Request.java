/* Stand-in for Facebook SDK 3's Graph request, a sign-in service that is not this project's: the me
 * request answers later on the main thread with the open session's cached profile. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Runnable mAnswer;

    private Request(Runnable answer) {
        mAnswer = answer;
    }

    public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
        return new Request(new Runnable() {
            public void run() {
                if (!session.isOpened()) {
                    callback.onCompleted(null, new Response("No user: the session is not open"));
                    return;
                }
                try {
                    final JSONObject user = new JSONObject(session.getCachedProfile());
                    callback.onCompleted(new GraphUser() {
                        public JSONObject getInnerJSONObject() {
                            return user;
                        }
                    }, new Response(null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new Response(e.getMessage()));
                }
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(mAnswer);
    }
}
