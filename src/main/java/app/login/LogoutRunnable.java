/*
 * Clears the logged-out user's identity on a background thread: it resets the analytics and
 * Crashlytics user ids, signs out of Firebase, removes this session, then clears all sessions and
 * returns to login.
 */
package app.login;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import session.UserSession;

class LogoutRunnable
implements Runnable {
    final LogoutCallback logoutCallback;

    LogoutRunnable(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public void run() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        FirebaseAnalytics.getInstance(this.logoutCallback.context).setUserId(null);
        crashlytics.setUserId(null);
        FirebaseAuth.getInstance().signOut();
        UserSession.removeSession(this.logoutCallback.context, this.logoutCallback.session);
        // The callback's context must be an Activity for this redirect.
        LoginHelper.clearSessionAndRedirect(this.logoutCallback.context);
    }
}
