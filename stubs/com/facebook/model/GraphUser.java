/* Stand-in for Facebook SDK 3's Graph user, a sign-in service that is not this project's. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
    JSONObject getInnerJSONObject();
}
