// Stand-in for com.facebook.AccessToken (Facebook SDK, a sign-in service not rebuilt here): the
// token of a stand-in sign-in; it carries the account the Graph /me request answers from.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private final String token;
    private final String userId;
    final JSONObject account;

    /** Made by the stand-in LoginManager; account holds id, name, email and cover of the user. */
    public AccessToken(String token, String userId, JSONObject account) {
        this.token = token;
        this.userId = userId;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
