// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In, a sign-in service
// not rebuilt here). The result of a sign-in intent is read as: no Intent -> failed with
// INTERNAL_ERROR (8); else the outcome a test set (once) with setTestAccount or setTestFailure;
// else failed with DEVELOPER_ERROR (10), what an app with no configured client id gets.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static GoogleSignInAccount testAccount;
    private static int testStatusCode = CommonStatusCodes.DEVELOPER_ERROR;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account;
        int statusCode;
        synchronized (GoogleSignIn.class) {
            account = testAccount;
            statusCode = testStatusCode;
            testAccount = null;
            testStatusCode = CommonStatusCodes.DEVELOPER_ERROR;
        }
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        if (account != null) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }

    /** Test hook: the next sign-in result carries this account. */
    public static synchronized void setTestAccount(String id, String idToken, String email, String displayName) {
        testAccount = new GoogleSignInAccount(id, idToken, email, displayName);
    }

    /** Test hook: the next sign-in result fails with this status code (12501: the user backed out). */
    public static synchronized void setTestFailure(int statusCode) {
        testAccount = null;
        testStatusCode = statusCode;
    }
}
