// Stand-in for com.facebook.login.LoginManager (Facebook SDK, a sign-in service not rebuilt here):
// a log-in hands the account a test set with setTestAccount (once) to the registered callback at
// once; with none set it reports an error, as a log-in with no Facebook app configured does.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private JSONObject testAccount;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: the next log-in signs in this account; email and coverUrl (the picture the Graph
     * /me request gives as cover.source) may be null.
     */
    public static void setTestAccount(String id, String name, String email, String coverUrl) {
        try {
            JSONObject account = new JSONObject().put("id", id).put("name", name).put("email", email);
            if (coverUrl != null) {
                account.put("cover", new JSONObject().put("source", coverUrl));
            }
            synchronized (INSTANCE) {
                INSTANCE.testAccount = account;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Every permission asked for is granted. */
    public void logIn(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target;
        JSONObject account;
        synchronized (this) {
            target = callback;
            account = testAccount;
            testAccount = null;
        }
        if (target == null) {
            return;
        }
        if (account == null) {
            target.onError(new FacebookException("No Facebook app is configured, so no account can sign in"));
            return;
        }
        target.onSuccess(new LoginResult(new AccessToken(account)));
    }

    public void logOut() {
    }
}
