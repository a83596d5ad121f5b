/* Stand-in for Facebook SDK 3's session states, a sign-in service that is not this project's. */
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED, CLOSED_LOGIN_FAILED
}
