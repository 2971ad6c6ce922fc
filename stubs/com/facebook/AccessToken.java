// Stand-in for com.facebook.AccessToken (Facebook SDK, a sign-in service not rebuilt here): the
// token of a stand-in sign-in; it carries the account the Graph /me request answers from.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject account;

    /** Made by the stand-in LoginManager; account holds id, name, email and cover of the user. */
    public AccessToken(JSONObject account) {
        this.account = account;
    }
}
